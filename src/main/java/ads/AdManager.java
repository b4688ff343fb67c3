/*
 * Keeps a single enum instance that loads one interstitial per showAd call and shows it when
 * loading completes, as long as the requesting Activity is still alive. The Activity is held only
 * through a weak reference that the load callback reads, so a destroyed screen, or a call to
 * closeAd, turns a late ad into a no-op. Every attempt and every load failure is logged to
 * Analytics under "Admob".
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import util.Analytics;

/**
 * The interstitial ad. showAd loads one and shows it over the screen that asked, unless ads are
 * off ("isPurchased", "noBanner" or AdMob disabled); closeAd forgets the screen.
 */
public enum AdManager {
    INSTANCE;

    /**
     * A single field shared by every pending load. A newer showAd call replaces it, so an older ad
     * that finishes loading later appears on the newer screen.
     */
    private WeakReference<Activity> activityRef;

    public void showAd(final Context context, int bookId) {
        SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        if (prefs.getBoolean("isPurchased", false) || prefs.getBoolean("noBanner", false)
                || !ViergesIndecel.admobEnabled || !(context instanceof Activity)) {
            return;
        }
        activityRef = new WeakReference<>((Activity) context);
        Analytics.INSTANCE.logEvent(context, "Admob", "Interstitial", "Book " + bookId);
        InterstitialAd.load(context, context.getString(R.string.ads_interstitial_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The reference is read when the ad arrives, not captured at call time, so
                        // closeAd and a collected screen both produce null here.
                        Activity activity = activityRef != null ? activityRef.get() : null;
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // The event label is "Error: " followed by the error's toString.
                        Analytics.INSTANCE.logEvent(context, "Admob", "Interstitial", "Error: " + loadAdError);
                    }
                });
    }

    /** An ad that arrives after this is not shown. */
    public void closeAd() {
        activityRef = null;
    }
}
