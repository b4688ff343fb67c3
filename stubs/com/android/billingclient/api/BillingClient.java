// Stand-in for Google Play Billing's BillingClient, not the real library. No store is reachable
// here: a connection sets up at once, and every purchase flow answers ITEM_UNAVAILABLE (unpaid), or
// SERVICE_DISCONNECTED before the connection is set up. Only a test's own call to
// completePurchaseForTest delivers a completed purchase, to a connected client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;

        private BillingResponseCode() {
        }
    }

    private static BillingClient lastClient;

    private PurchasesUpdatedListener listener;
    private boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored here, unlike the library, which uses it to bind to the store's
        // billing service.
        return new Builder();
    }

    /** Answers on the main thread; the setup always succeeds here. */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /** Answers on the main thread, as the store would: the item cannot be bought here. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(connected
                ? BillingResponseCode.ITEM_UNAVAILABLE : BillingResponseCode.SERVICE_DISCONNECTED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPurchasesUpdated(result, null);
                }
            }
        });
        return result;
    }

    public void endConnection() {
        connected = false;
        listener = null;
    }

    /** Test hook: the newest client, once connected, receives a completed purchase of this product. */
    public static void completePurchaseForTest(String sku) {
        if (lastClient != null && lastClient.connected && lastClient.listener != null) {
            lastClient.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(new Purchase(sku)));
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even when setListener or enablePendingPurchases was not called, unlike the
         * library, which throws in either case.
         */
        public BillingClient build() {
            lastClient = new BillingClient(listener);
            return lastClient;
        }
    }
}
