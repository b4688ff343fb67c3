// Stand-in for Facebook Audience Network's AdOptionsView, not the real library.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        // An empty layout, unlike the library's view, which shows the ad-options icon for the
        // given ad.
        super(context);
    }

    /** There is no options icon to draw. */
    public void setIconColor(int color) {
    }

    public void setSingleIcon(boolean singleIcon) {
    }

    public void setIconSizeDp(int sizeDp) {
    }
}
