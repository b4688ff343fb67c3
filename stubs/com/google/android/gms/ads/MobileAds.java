// Stand-in for Google Mobile Ads' MobileAds, not the real library.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** There is no ad service to start. */
    public static void initialize(Context context) {
    }
}
