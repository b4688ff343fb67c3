// Stand-in for Facebook Audience Network's NativeAdBase, not the real library.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {

    private NativeAdListener adListener;

    /**
     * Context and placement id are ignored, and no request is ever sent.
     */
    NativeAdBase(Context context, String placementId) {
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    /** Every load fails: the listener hears of it on the main thread unless the ad was destroyed first. */
    public void loadAd(NativeLoadAdConfig config) {
        adListener = config.adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAdBase.this, new AdError("No ad service is reachable"));
                }
            }
        });
    }

    /** No ad is ever loaded, so there is no text to give. */
    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
    }

    public static final class NativeLoadAdConfig {

        private final NativeAdListener adListener;

        private NativeLoadAdConfig(NativeAdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static final class NativeAdLoadConfigBuilder {

        private NativeAdListener adListener;

        private NativeAdLoadConfigBuilder() {
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(adListener);
        }
    }
}
