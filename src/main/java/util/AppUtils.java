/*
 * Gathers the helpers every screen calls, and most of them read or write the file that getPrefs
 * opens, so keys such as "appRunning", "bannerType" and "dailyVerse" are state shared across
 * screens. Screen starts go through start, which adds a new-task flag when the caller is not an
 * activity. Ads need a fixed order: initAds, then prepareAds to fill the held interstitial, then
 * showInterstitial, which uses the ad and drops it. register must get the Application so lifecycle
 * callbacks keep ViergesIndecel.appVisible current. The daily verse is saved as a list, logged and
 * opened in InfamLiniq, while scheduleDailyVerse arms a repeating alarm for DailyVerseReceiver.
 */
package util;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.prissenflam.AbiuqLendema;
import bible.king.james.francaise.gratuit.refugeignor.InfamLiniq;
import bible.king.james.francaise.gratuit.refugeignor.LinteDasie;
import notification.DailyVerseReceiver;

/**
 * Helpers shared by the screens: window and text setup, messages, mark colours, saved lists,
 * sharing, ads settings, rate prompts and the app's running state. Settings live in the
 * "BiblePreferences" file.
 */
public enum AppUtils {
    /**
     * The single instance; its fields hold the random generator, the registered application and
     * the pending interstitial for as long as the process lives.
     */
    INSTANCE;

    /** The ten mark colours, by colour resource name; a verse's mark is its position here plus 1. */
    private static final List<String> MARK_COLORS = Arrays.asList("lmarieeRemplis", "cnuqueCour",
            "ijeunessDonnere", "noffreTendue", "qaimeriIssue", "imaladErrent", "fhagaritFurent",
            "usatisfHamat", "zjerusEnvoy", "gtravailTrebuch");

    /** Backgrounds of the verse pictures; an index picks one of them. */
    private static final int[] BACKGROUNDS = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5, R.drawable.bg_6};

    /**
     * Prefix of the store link added to shared text; buildShareText appends the package name to
     * it.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=";

    /**
     * One generator, created when the enum loads, serves every background pick.
     */
    private final Random random = new Random();
    /**
     * The Application whose lifecycle callbacks were added, so a repeated register with the same
     * one does not add a second set.
     */
    private Application registeredApp;
    /**
     * Set by the load callback in prepareAds and cleared by showInterstitial; null means no ad is
     * ready.
     */
    private InterstitialAd interstitialAd;

    /**
     * Every preference read and write in this class goes through here, so all keys share one file
     * that is private to the app.
     */
    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * Reads the installed versionCode of the app's own package; a NameNotFoundException becomes an
     * unchecked exception, so callers get no fallback value.
     */
    public int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /** True when no push token is stored for this app version. */
    public boolean needsRefresh(Context context) {
        // A refresh is needed when either check fails; the Integer.MIN_VALUE default makes a
        // missing "appVersion" count as a changed version, so a first run asks for a refresh.
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString("registration_id", "").isEmpty()
                || prefs.getInt("appVersion", Integer.MIN_VALUE) != getAppVersion(context);
    }

    /** Fetches a new push token and registers it. */
    public void refresh(Context context) {
        // The registration itself is done by AbiuqLendema's registerFcm; nothing is written to the
        // prefs here.
        AbiuqLendema.getInstance().registerFcm(context);
    }

    /** The current time as "HH:mm". */
    public String getCurrentTime() {
        // Uses a new formatter on each call and the 24-hour clock in the default locale, so five
        // past nine in the evening gives "21:05".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /** Gives the status bar the theme's dark primary colour. */
    public void setupWindow(Context context, Window window) {
        TypedValue value = new TypedValue();
        // resolveAttribute returns false when the theme lacks colorPrimaryDark, and the window is
        // then left as it is; the flag lets the window draw the status bar colour it is given.
        if (context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(value.data);
        }
    }

    /**
     * Changes the configuration in place and recomputes scaledDensity so sp sizes follow the new
     * scale, e.g. scale 1.3 on density 2.0 gives 2.6; only resources read afterwards see it.
     */
    public void applyFontScale(Context context, Configuration configuration, float scale) {
        configuration.fontScale = scale;
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        resources.updateConfiguration(configuration, metrics);
    }

    /** duration is "LONG" or "SHORT"; type tells what the message is about. */
    public void showSnackbar(Context context, View root, String text, String duration, int type) {
        // Any duration other than exactly "LONG", including "long", gives a short snackbar; type
        // is not read here.
        Snackbar.make(root, text, duration.equals("LONG") ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /** The colour of the colour resource with this name. */
    public int resolveColor(Context context, String colorName) {
        // Looks the colour up by name at run time; an unknown name gives identifier 0, for which
        // getColor throws Resources.NotFoundException.
        return ContextCompat.getColor(context, context.getResources().getIdentifier(colorName, "color", context.getPackageName()));
    }

    /** The name of the mark colour stored as key (1 to 10). */
    public String colorNameAt(int key) {
        // Keys are 1-based, so key 1 gives the first name and key 10 the last; 0 or any key above
        // 10 throws IndexOutOfBoundsException.
        return MARK_COLORS.get(key - 1);
    }

    /** The mark stored for a colour name: 1 to 10, or 0 (unmarked) for any other name. */
    public int keyFor(String colorName) {
        // indexOf gives -1 for an unknown name, so adding 1 yields the unmarked 0; the third name
        // in the list gives 3.
        return MARK_COLORS.indexOf(colorName) + 1;
    }

    /** The list saved under key, kept in the prefs as a JSON array of strings; empty if none. */
    public ArrayList<String> getSavedList(Context context, String key) {
        // A missing key reads as "[]" and gives an empty list; a stored value that does not parse
        // also gives an empty list rather than a partial one.
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(getPrefs(context).getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            return new ArrayList<>();
        }
        return list;
    }

    private void saveList(Context context, String key, List<String> list) {
        // Stored as a JSON array string, the form getSavedList reads back; apply writes in the
        // background, so the call returns before the file is updated.
        getPrefs(context).edit().putString(key, new JSONArray(list).toString()).apply();
    }

    /** "str" is the store page and "vid" the video page; each is on when its address is set. */
    public boolean isFeatureEnabled(Context context, String feature) {
        // A feature is on when its string resource is not empty.
        return !featureUrl(context, feature).isEmpty();
    }

    public void openFeature(Context context, String feature) {
        openUrl(context, featureUrl(context, feature));
    }

    private String featureUrl(Context context, String feature) {
        // Only "vid" picks the video address; every other value, including an unknown feature
        // name, behaves like "str".
        return context.getString(feature.equals("vid") ? R.string.util_video_url : R.string.util_store_url);
    }

    public void openUrl(Context context, String url) {
        try {
            // With no app to handle the address, the ActivityNotFoundException is swallowed and
            // nothing opens.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsappInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookInstalled(Context context) {
        // True when any of the four package names is installed; the checks stop at the first
        // match.
        return isPackageInstalled(context, "com.facebook.katana") || isPackageInstalled(context, "com.facebook.orca")
                || isPackageInstalled(context, "com.facebook.android") || isPackageInstalled(context, "com.facebook.lite");
    }

    /** The row view at an adapter position, whether it is on screen or not. */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        // Rows outside the visible range have no child view, so the adapter builds a detached row
        // with no recycled view; inside it, the child index is the offset from the first visible
        // row, e.g. position 12 with 10 first is child 2.
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    /** The background of a shared verse picture: one of the backgrounds, picked at random. */
    public int shareOptions(Context context) {
        // Forwards to getRandomBackground and returns its index.
        return getRandomBackground(context);
    }

    public int getRandomBackground(Context context) {
        // Returns an index from 0 to 5, not a drawable id; getBackgroundDrawable turns it into the
        // picture.
        return random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int index) {
        // The index wraps with modulo, so 7 gives the second background; a negative index stays
        // negative and throws.
        return ContextCompat.getDrawable(context, BACKGROUNDS[index % BACKGROUNDS.length]);
    }

    /**
     * The "splafonPardess" format: "DEFAULT" keeps the verse as it is, any other value names the
     * typeface family the verse is shown in. The result is HTML.
     */
    public String formatVerse(String text, String format) {
        // Any other value wraps the text in a font tag, e.g. format "serif" gives <font
        // face="serif">text</font>.
        if (format.equals("DEFAULT")) {
            return text;
        }
        return "<font face=\"" + format + "\">" + text + "</font>";
    }

    /**
     * The text shared for a verse, without its markup. "FB" is the quote of a Facebook link post,
     * "WA" marks the reference bold for WhatsApp, and both "WA" and "Other" end with the store page.
     */
    public String buildShareText(Context context, String target, String bookName, String chapter, String verse, String text) {
        // Built once for every target, e.g. book "Jean", chapter "3" and verse "16" give "Jean
        // 3:16".
        String reference = bookName + " " + chapter + ":" + verse;
        // fromHtml drops tags such as the font wrapper from formatVerse, and trim removes
        // whitespace left at the ends.
        String plain = Html.fromHtml(text).toString().trim();
        // Only "FB" and "WA" have their own forms; any other target, "Other" included, takes the
        // default branch.
        switch (target) {
            case "FB":
                // No store link here: the verse is quoted and the reference follows on its own
                // line.
                return "\"" + plain + "\"\n" + reference;
            case "WA":
                return "*" + reference + "*\n" + plain + "\n\n" + STORE_PAGE + context.getPackageName();
            default:
                // The default form puts the reference first, then the verse, a blank line and the
                // store link made of STORE_PAGE and the package name.
                return reference + "\n" + plain + "\n\n" + STORE_PAGE + context.getPackageName();
        }
    }

    /** Network is up and ads are not turned off ("noBanner") or bought off ("isPurchased"). */
    public boolean isNetworkAvailable(Context context) {
        SharedPreferences prefs = getPrefs(context);
        // Missing keys read as false, so ads are allowed by default whenever a network is
        // connected.
        return isOnline(context) && !prefs.getBoolean("noBanner", false) && !prefs.getBoolean("isPurchased", false);
    }

    private boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, counted as offline, and a
        // network that is still connecting also counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Where the ad chain starts ("bannerType"): 0 no ad, 1 Facebook native, 2 AdMob native, 3 web
     * banner, 4 AdMob banner.
     */
    public int getBannerType(Context context) {
        // A missing key means 1, so the chain starts at the Facebook native ad until another value
        // is saved.
        return getPrefs(context).getInt("bannerType", 1);
    }

    /** 1 when AdMob native ads are used ("nativeAdMode"). */
    public int getNativeAdMode(Context context) {
        // Defaults to 1, so AdMob native ads are used until another value is saved.
        return getPrefs(context).getInt("nativeAdMode", 1);
    }

    /** Whether the web banner may open windows ("popupWindows"). */
    public boolean allowsPopupWindows(Context context) {
        // Defaults to true when the key was never saved.
        return getPrefs(context).getBoolean("popupWindows", true);
    }

    public AdSize getAdSize(Context context, Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The adaptive banner takes the width in dp, as pixels divided by density and truncated,
        // e.g. 1080 px at density 2.625 gives 411 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
    }

    /** Binds an AdMob native ad to its view; withMedia also registers the media view. */
    public void populateNativeAdView(NativeAd nativeAd, NativeAdView adView, boolean withMedia) {
        // The headline, body and call-to-action views are registered on the ad view so the SDK
        // knows its asset views; the layout must contain these ids.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        // The ad_media id is only looked up when withMedia is true, so a layout without it works
        // when withMedia is false.
        if (withMedia) {
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        // setNativeAd comes last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    public void initAds(Context context) {
        // Initialises the Mobile Ads SDK with no completion listener, so the call returns at once.
        MobileAds.initialize(context);
    }

    /** Loads an interstitial ad to show later. */
    public void prepareAds(final Context context) {
        // Loading is asynchronous; interstitialAd is only set when the callback fires, so a
        // showInterstitial call that comes earlier shows nothing.
        InterstitialAd.load(context, context.getString(R.string.ads_interstitial_unit), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // Replaces any ad still held from an earlier load.
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // A failure is only logged, and interstitialAd keeps whatever it held
                        // before.
                        Analytics.INSTANCE.logEvent(context, "Admob", "Interstitial", "Error: " + loadAdError);
                    }
                });
    }

    /** Shows the interstitial loaded by prepareAds, once. */
    public void showInterstitial(Context context, Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            // Cleared right after show, so one loaded ad is shown at most once and prepareAds must
            // run again for the next.
            interstitialAd = null;
        }
    }

    /** The navigation bar's height in pixels. */
    public int getBarHeight(Context context) {
        Resources resources = context.getResources();
        // The platform dimension is looked up by name; getIdentifier returns 0 when it is absent,
        // which gives a height of 0.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.625 gives 42 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        // Divides by density, then rounds, e.g. 42 px at density 2.625 gives 16 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** Text size in sp for a verse: grows with the space level, shrinks with the text length. */
    public float calculateTextSize(int level, String text) {
        // 70 times the square root of level over length, clamped to 12..40; level 100 with a
        // 400-character verse gives 70 × 0.5 = 35 sp, and level 0 gives 0, raised to 12.
        float size = (float) (70 * Math.sqrt((double) level / text.length()));
        return Math.min(40f, Math.max(12f, size));
    }

    /** Fades the row background from one colour to another. */
    public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int daily) {
        // ArgbEvaluator blends each colour channel separately, so the row passes through
        // intermediate colours instead of jumping.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame applies the blended colour; the listener holds the view until the
                // animation ends.
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void animateListView(ListView listView, int duration) {
        // Fades the whole list in from transparent over duration milliseconds; only its drawing is
        // animated, not its alpha property.
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(duration);
        listView.startAnimation(fadeIn);
    }

    /** Disables the view for the given time, so repeated taps are ignored. */
    public void lockView(final View view, int duration) {
        // A disabled view takes no clicks; the posted runnable enables it again after duration
        // milliseconds.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, duration);
    }

    /** Opens a chapter at a verse; daily 1 highlights that verse. */
    public void openVerse(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily, String source) {
        // All positions travel as int extras; the book name and source are the only strings.
        Intent intent = new Intent(context, LinteDasie.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        intent.putExtra("uapprendElisee", source);
        start(context, intent);
    }

    /**
     * Saves the daily verse as the "dailyVerse" list and shows it. List entries: 0 chapter count,
     * 1 text, 2 book id, 3 book name, 4 verse number, 5 chapter, 6 date saved, 7 background.
     */
    public void showDailyVerse(Context context, String origin, int chapterCount, String verseText, String bookName,
                               String verseNumber, int chapter, int bookId, int background) {
        // Saving and logging come first, so the stored list matches the verse about to be shown.
        saveDailyVerse(context, chapterCount, verseText, bookName, verseNumber, chapter, bookId, background);
        Analytics.INSTANCE.logEvent(context, origin, "Daily", bookName + " " + chapter + ":" + verseNumber);

        Intent intent = new Intent(context, InfamLiniq.class);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("v_text", verseText);
        intent.putExtra("b_name", bookName);
        // verseNumber arrives as a string but is sent as an int; text that is not a whole number
        // throws NumberFormatException after the verse was saved and logged.
        intent.putExtra("v_number", Integer.parseInt(verseNumber));
        intent.putExtra("c_number", chapter);
        intent.putExtra("b_id", bookId);
        intent.putExtra("imgBg", background);
        // The source extra is always "Daily"; origin only reaches the log.
        intent.putExtra("uapprendElisee", "Daily");
        start(context, intent);
    }

    /** Saves the "dailyVerse" list in the layout that showDailyVerse describes, with today's date. */
    public void saveDailyVerse(Context context, int chapterCount, String verseText, String bookName,
                               String verseNumber, int chapter, int bookId, int background) {
        // Entry positions must stay as documented for readers of getSavedList; the date uses
        // Locale.US in yyyy-MM-dd form, so its digits are the same in every locale.
        saveList(context, "dailyVerse", Arrays.asList(String.valueOf(chapterCount), verseText, String.valueOf(bookId),
                bookName, verseNumber, String.valueOf(chapter),
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), String.valueOf(background)));
    }

    /**
     * Sets DailyVerseReceiver to run each day at time ("HH:mm"), replacing the alarm set before.
     * False, and nothing set, when time is not a time of day.
     */
    public boolean scheduleDailyVerse(Context context, String time) {
        // Accepts hours 0 to 23 with one or two digits and minutes with two digits, e.g. "7:30" or
        // "23:59"; "24:00" or "7:5" return false.
        if (!time.matches("([01]?\\d|2[0-3]):[0-5]\\d")) {
            return false;
        }
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, time.indexOf(':'))));
        at.set(Calendar.MINUTE, Integer.parseInt(time.substring(time.indexOf(':') + 1)));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time equal to now or already passed today moves to tomorrow, so at 08:00 a time of
        // "07:30" first fires the next day at 07:30.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The request code and intent are the same on every call, so FLAG_UPDATE_CURRENT reuses
        // one PendingIntent and setRepeating replaces the earlier alarm instead of adding one.
        PendingIntent daily = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyVerseReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP,
                at.getTimeInMillis(), AlarmManager.INTERVAL_DAY, daily);
        return true;
    }

    /** The daily verse screen was left. */
    public void onDailyClosed(Context context, String screen) {
        // Clears the fromDaily flag on ViergesIndecel before logging the close.
        ViergesIndecel.fromDaily = false;
        Analytics.INSTANCE.logEvent(context, screen, "Daily", "Closed");
    }

    /** Draws the verse on a background picture and shares it with its text. */
    public void shareAsImage(Context context, String type, int chapterCount, String verseText, String bookName,
                             String verseNumber, int chapter, int bookId, int background) {
        String title = bookName + " " + chapter + ":" + verseNumber;
        // A square canvas of 1080 pixels, with the chosen background stretched to fill it.
        int size = 1080;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable = getBackgroundDrawable(context, background);
        // The bounds are set before drawing so the background covers the whole canvas.
        drawable.setBounds(0, 0, size, size);
        drawable.draw(canvas);

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        // Text is 56 px and wraps at 920 px (1080 minus 160), which leaves 80 px on each side,
        // with 1.2 line spacing.
        paint.setTextSize(56);
        String text = "\"" + Html.fromHtml(verseText).toString().trim() + "\"\n\n" + title;
        StaticLayout layout = new StaticLayout(text, paint, size - 160, Layout.Alignment.ALIGN_CENTER, 1.2f, 0f, false);
        // Shifts by the left margin and half the spare height to centre the block, e.g. a 400 px
        // tall layout starts at y = 340.
        canvas.translate(80, (size - layout.getHeight()) / 2f);
        layout.draw(canvas);

        // Book id, chapter and verse are joined with no separator, so sharing the same verse again
        // overwrites the same file.
        String fileName = context.getPackageName() + "_" + bookId + chapter + verseNumber;
        // Written as JPEG directly in the cache folder and not added to the device's pictures.
        Uri uri = saveShareImage(context, bitmap, false, title, verseText, fileName, "", true);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.xsolenneTirerai));
        share.putExtra(Intent.EXTRA_TEXT, buildShareText(context, "Other", bookName, String.valueOf(chapter), verseNumber, verseText));
        share.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the receiving app open the FileProvider Uri.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Analytics.INSTANCE.logEvent(context, type, "Share image", title);
        // The chooser lets the user pick the target app; the text uses the default share form
        // ending with the store link.
        start(context, Intent.createChooser(share, context.getString(R.string.mnotreCriaie)));
    }

    public Bitmap getBitmapFromView(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Writes the picture as folder/fileName under the cache folder (JPEG when jpeg, else PNG) and
     * returns its content Uri, or null when it cannot be written. insert also adds it to the
     * device's pictures with its title and description.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean insert, String title, String description,
                              String fileName, String folder, boolean jpeg) {
        File dir = new File(context.getCacheDir(), folder);
        // The result of mkdirs is not checked; if the folder is missing, opening the stream fails
        // and null is returned.
        dir.mkdirs();
        File file = new File(dir, fileName + (jpeg ? ".jpg" : ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return null;
        }
        if (insert) {
            // insertImage stores a separate copy of the bitmap, and its result is not used.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, description);
        }
        // The authority is the package name plus ".fileprovider"; FileProvider throws
        // IllegalArgumentException when the file lies outside the paths its provider shares.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** True once: the first time a reading starts, the hint on how to stop it is shown. */
    public boolean shouldShowTtsHint(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs.getBoolean("ttsHintShown", false)) {
            return false;
        }
        // The flag is written before true is returned, so only the first call ever gets true, even
        // if the hint is then not shown.
        prefs.edit().putBoolean("ttsHintShown", true).apply();
        return true;
    }

    /** The last chapter read in a book, as saved under "last" + book name, or null. */
    public String getLastChapter(Context context, String bookName) {
        // The key joins "last" and the book name with no separator.
        return getPrefs(context).getString("last" + bookName, null);
    }

    public boolean isFirstLaunch(Context context) {
        // A missing key reads true, so a fresh install counts as a first launch until
        // setFirstLaunch(false).
        return getPrefs(context).getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(Context context, boolean firstLaunch) {
        getPrefs(context).edit().putBoolean("firstLaunch", firstLaunch).apply();
    }

    /** 1 when the launcher can pin shortcuts, else 0; compared with the saved "ShorcutInstalled". */
    public int getShortcutState(Context context) {
        // Whether pinning is supported, reduced to 1 or 0 so it can be stored as an int.
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context) ? 1 : 0;
    }

    /** The shortcut is offered until it has been installed once. */
    public boolean shouldInstallShortcut(Context context) {
        // Stays true while the saved value is 0; installShortcut stores 1 only on a launcher that
        // supports pinning and accepted the request.
        return getPrefs(context).getInt("ShorcutInstalled", 0) == 0;
    }

    /** Asks the launcher to pin a shortcut that starts the app. */
    public void installShortcut(Context context) {
        // The launch intent of this package, which the pinned shortcut opens.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "app")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.util_shortcut))
                .setIntent(launch)
                .build();
        // requestPinShortcut returns true once the request reaches the launcher, before the user
        // confirms it; the flag is saved then.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPrefs(context).edit().putInt("ShorcutInstalled", getShortcutState(context)).apply();
        }
    }

    /** The rate prompt; "tool" (home screen) answers under "rateMeTool", others under "rateMeCall". */
    public Dialog showRateDialog(Context context, String origin) {
        // The same context owns the dialog, so it only shows when that context is an activity that
        // is not finishing.
        return showRatePrompt(context, context, origin.equals("tool") ? "rateMeTool" : "rateMeCall",
                R.string.util_rate_message);
    }

    /** The prompt to review the app on Google Play, which needs the network. */
    public boolean canShowPlayDialog(Context context) {
        // Only connectivity is checked; the ad settings play no part here.
        return isOnline(context);
    }

    /** The Google Play review prompt; answered under "rateMeNow". */
    public Dialog showPlayDialog(Context context, Activity activity) {
        // Unlike showRateDialog, the activity owns the dialog while context serves prefs, logging
        // and the store link.
        return showRatePrompt(context, activity, "rateMeNow", R.string.util_play_message);
    }

    /**
     * Shows a prompt whose "rate" opens the store page; "rate" and "never" set flag to 1 so the
     * prompt is not offered again, "later" only closes it.
     */
    private Dialog showRatePrompt(final Context context, Context owner, final String flag, int message) {
        // The dialog is built on owner for its window and theme, while prefs, logging and the
        // store link use context.
        final Dialog dialog = new Dialog(owner, R.style.betionMorte);
        View layout = LayoutInflater.from(owner).inflate(R.layout.util_rate_dialog, null);
        ((TextView) layout.findViewById(R.id.util_rate_message)).setText(message);
        layout.findViewById(R.id.util_rate_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The flag is written before the store opens, and the choice is logged under the
                // flag name.
                getPrefs(context).edit().putInt(flag, 1).apply();
                Analytics.INSTANCE.logEvent(context, "Rate", flag, "Rate");
                rateApp(context);
            }
        });
        layout.findViewById(R.id.util_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later writes nothing, so the prompt can be offered again.
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.util_rate_never).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                getPrefs(context).edit().putInt(flag, 1).apply();
                Analytics.INSTANCE.logEvent(context, "Rate", flag, "Never");
            }
        });
        dialog.setContentView(layout);
        // A non-activity owner or a finishing activity never shows the dialog, but it is still
        // returned fully built.
        if (owner instanceof Activity && !((Activity) owner).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /** Opens the app's store page, in the store app when there is one, else in the browser. */
    public void rateApp(Context context) {
        try {
            // The market scheme opens the store app; when no app handles it, the exception sends
            // the user to the util_rate_url address with the package name added.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openUrl(context, context.getString(R.string.util_rate_url) + context.getPackageName());
        }
    }

    /** Marks the app as running or closed; false after the exit dialog. */
    public void setAppRunning(Context context, boolean running) {
        // Read back by shouldFinish, where a missing key counts as running.
        getPrefs(context).edit().putBoolean("appRunning", running).apply();
    }

    /** True when the app was closed from the exit dialog, so a screen shown again should finish. */
    public boolean shouldFinish(Activity activity) {
        // A missing key reads true, so only an explicit false from setAppRunning makes screens
        // finish.
        return !getPrefs(activity).getBoolean("appRunning", true);
    }

    /** An activity reports whether it is in the foreground; the app is visible while one is. */
    public void setActive(boolean active, Activity activity) {
        // The activity is not read; only the flag changes, so the last resume or pause wins.
        ViergesIndecel.appVisible = active;
    }

    /** Marks the app as running and follows its activities to keep ViergesIndecel.appVisible. */
    public void register(Application application) {
        // The running flag is set on every call, even when the callbacks are already in place.
        setAppRunning(application, true);
        // Compares by identity, so the same Application gets one set of callbacks; a different one
        // replaces the stored reference and gets its own set.
        if (registeredApp == application) {
            return;
        }
        registeredApp = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // Resuming any activity marks the app visible.
                setActive(true, activity);
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
                // Pausing clears the flag; on a switch the old activity pauses before the new one
                // resumes, so the flag ends true.
                setActive(false, activity);
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    /** Starts an activity, in a new task when the context is not an activity. */
    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // A non-activity context has no task to join, so without NEW_TASK startActivity throws
            // AndroidRuntimeException.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
