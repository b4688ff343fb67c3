// Stand-in for Google Play Billing's Purchase, not the real library.
package com.android.billingclient.api;

public final class Purchase {

    private final String sku;

    Purchase(String sku) {
        // Holds the product id as given; the library's purchase reads it from the store's JSON.
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
