/*
 * Shows one verse over a background image with an ad slot below it, and lets the user draw a new
 * random verse, share the screen as an image or open the verse in the reader. onCreate takes the
 * verse from the launching intent, from saved state or from the data source. It starts one ad
 * provider chosen by appUtils.getBannerType and posts a runnable that sizes the verse text and the
 * ad layouts from the ad container's measured height. The AdMob banner, Facebook native and AdMob
 * native loaders hand over to one another on failure and share the adStep counter, which bounds
 * the chain and finally routes to a WebView banner. The lifecycle methods pause, resume and
 * release whichever ad objects and views were created.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.PromiDemain;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import pub.devrel.easypermissions.EasyPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the EasyPermissions callbacks; onRequestPermissionsResult forwards results to
 * EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied with the request code,
 * and both of those start the share mapped to that code.
 */
public class InfamLiniq extends BaseActivity implements EasyPermissions.PermissionCallbacks
{
    /**
     * Set to this in onCreate and used by the click listeners, where this would refer to the
     * listener object.
     */
    private androidx.appcompat.app.AppCompatActivity activity;
    /**
     * Layout inflated as the AdMob NativeAdView in loadAdmobNativeAd. onCreate sets a default and
     * the sizing runnable replaces it based on the container height, so an ad that arrives before
     * that runnable has run uses the default.
     */
    private int bannerLayoutId;
    /**
     * Layout inflated into nativeAdLayout for the Facebook native ad, chosen alongside
     * bannerLayoutId.
     */
    private int nativeLayoutId;
    private int bookId;
    private int verseNumber;
    private int chapterNumber;
    /**
     * Chapter count of bookId, taken from the intent, from saved state or from
     * dataSource.getChapterCount; it is only passed on to appUtils.openVerse.
     */
    private int chapterCount;
    /**
     * Background image id handed to appUtils.getBackgroundDrawable and saved in
     * onSaveInstanceState. The refresh action draws a new background without updating this field.
     */
    private int imageBackground;
    private LinearLayout adContainer;
    /**
     * Level handed to appUtils.calculateTextSize; it is 15 until the sizing runnable sets a value
     * between 7 and 70.
     */
    private int textSizeLevel;
    private String verseText;
    private PromiDemain verseView;
    private TextView titleView;
    /**
     * One random verse row from dataSource, read by index: 0 verse number, 1 book id, 2 chapter
     * number, 3 book name, 4 verse text. Numbers arrive as strings and are parsed with
     * Integer.parseInt.
     */
    private ArrayList<String> randomVerses;
    private String bookName;
    private String titleText;
    /**
     * Name passed to saveShareImage for the shared picture; built in onCreate from the package
     * name and the verse reference.
     */
    private String fileName;
    private RelativeLayout backgroundLayout;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private LinearLayout nativeAdContent;
    /**
     * True when the verse was drawn at random, either by the Random source or by a launch with no
     * extras and no saved state. Only then does the refresh action replace the verse as well as
     * the background.
     */
    private boolean randomMode;
    private NativeAdView admobNativeView;
    private AdView bannerAdView;
    private WebView webView;
    /**
     * Set by the WebView client when a page load reports an error; onPageStarted clears it again.
     */
    private boolean pageFailed;
    // Each failed provider advances the step; past maxAdStep only the web banner is tried
    private int adStep = 1;
    private final int maxAdStep = 6;
    /**
     * True below Lollipop. onCreate uses it to choose the older layout and the low-resolution
     * refresh icon.
     */
    private boolean preLollipop;
    /**
     * Value of the uapprendElisee extra. Daily makes back navigation call onDailyClosed, Random
     * switches on randomMode, and the value is also passed to openVerse.
     */
    private String source;
    private NativeAd facebookNativeAd;
    private NativeAdLayout nativeAdLayout;
    /**
     * Holds only the runnable posted most recently to adContainer, which is either the sizing
     * runnable from onCreate or the banner loader. onPause and onDestroy can therefore cancel only
     * that runnable if it is still pending.
     */
    private Runnable refreshRunnable;
    private MediaView nativeAdIcon;
    private MediaView adMediaView;
    /**
     * Font size preference read in onCreate; onResume turns it into the font scale.
     */
    private int fontSize;
    /**
     * Kept in a field so onDestroy can drop the reference after the Facebook ad is destroyed.
     */
    private NativeAdListener nativeAdListener;

    /**
     * Loads an AdMob banner sized to the free space in adContainer. The size is computed in a
     * runnable posted to the container, so it runs after layout, when getWidth and getHeight
     * return real values. With AdMob off it moves to the Facebook loader without advancing adStep;
     * once adStep is past maxAdStep it goes to the web banner.
     */
    private void loadBannerAd()
    {
        if (adStep <= maxAdStep)
        {
            if (ViergesIndecel.admobEnabled && adContainer != null)
            {
                adContainer.post(refreshRunnable = new Runnable() {
                    @Override
                    public void run()
                    {
                        int orientation = getResources().getConfiguration().orientation;

                        // Container size and bar height are converted to dp because AdSize takes
                        // dp values.
                        int heightDp = appUtils.pxToDp(appContext, adContainer.getHeight());
                        int adSpaceWidthDp = appUtils.pxToDp(appContext, adContainer.getWidth());

                        int padding = appUtils.getBarHeight(appContext);

                        padding = appUtils.pxToDp(appContext, padding);

                        // Portrait example: a container 300 dp high and 360 dp wide with a 24 dp
                        // bar gives 300 - 24 - 10 = 266 dp high and 360 - 70 = 290 dp wide. For an
                        // undefined orientation only the bar height is taken off.
                        int adSpaceHeightDp = heightDp - padding;

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            // In landscape the bar height is taken off the width, not the height
                            adSpaceHeightDp = heightDp - 70;
                            adSpaceWidthDp -= padding;
                            adSpaceWidthDp -= 30;
                        }
                        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            adSpaceHeightDp -= 10;
                            adSpaceWidthDp -= 70;
                        }

                        AdSize adSize;

                        // A zero or negative side, for example before layout or on a short
                        // landscape screen, falls back to AdSize(-1, -2), which are the SDK's
                        // full-width and automatic-height values.
                        if (adSpaceWidthDp <= 0 || adSpaceHeightDp <= 0)
                        {
                            adSize = new AdSize(-1, -2);
                        }
                        else
                        {
                            adSize = new AdSize(adSpaceWidthDp, adSpaceHeightDp);
                        }

                        // A new AdView is created on each run; the field keeps only the latest
                        // one, which is the one paused, resumed and destroyed by the lifecycle
                        // methods.
                        bannerAdView = new AdView(appContext);

                        bannerAdView.setAdSize(adSize);

                        bannerAdView.setAdUnitId(appContext.getString(R.string.uconnutNaomi));

                        // Centring in both directions puts a banner smaller than the container in
                        // its middle.
                        adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                        AdRequest.Builder adRequest = new AdRequest.Builder();

                        adContainer.addView(bannerAdView);

                        bannerAdView.loadAd(adRequest.build());

                        bannerAdView.setAdListener(new AdListener() {

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError)
                            {
                                // On failure the view is removed from the container and released
                                // before adStep advances and the Facebook native ad is tried.
                                adContainer.removeView(bannerAdView);
                                bannerAdView.destroy();
                                analytics.logEvent(appContext, "Admob", "Banner", "Error: " + loadAdError);

                                advanceAdStep();

                                loadFacebookNativeAd();
                            }

                            @Override
                            public void onAdLoaded()
                            {
                            }

                            @Override
                            public void onAdClicked()
                            {
                                analytics.logEvent(appContext, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdOpened()
                            {
                            }

                            @Override
                            public void onAdClosed()
                            {
                                analytics.logEvent(appContext, "Admob", "Banner", "Closed");
                            }

                        });
                    }
                });
            }
            else
            {
                loadFacebookNativeAd();
            }
        }
        else
        {
            loadWebBanner();
        }
    }

    /**
     * Second provider: a Facebook native ad, tried only when the Facebook app is installed,
     * Facebook ads are enabled and adContainer exists. Otherwise adStep advances and AdMob native
     * is tried. The ad is shown in the separate nativeAdLayout view, not in adContainer.
     */
    private void loadFacebookNativeAd()
    {
        if (adStep <= maxAdStep)
        {
            if (appUtils.isFacebookInstalled(appContext) && ViergesIndecel.facebookEnabled && adContainer != null)
            {
                facebookNativeAd = new NativeAd(appContext, getString(R.string.lecarlatDecouvr));

                nativeAdListener = new NativeAdListener() {

                    @Override
                    public void onAdLoaded(Ad ad)
                    {
                        // unregisterView drops any earlier registration so that
                        // registerViewForInteraction below binds the newly inflated views.
                        if (facebookNativeAd != null)
                        {
                            facebookNativeAd.unregisterView();

                            nativeAdLayout = findViewById(R.id.jshobabEnivre);

                            if (nativeAdLayout != null)
                            {
                                nativeAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(InfamLiniq.this);

                                // Inflated with attachToRoot false, so the call returns the
                                // layout's own LinearLayout root, which is then added to
                                // nativeAdLayout explicitly.
                                nativeAdContent = (LinearLayout) inflater.inflate(nativeLayoutId, nativeAdLayout, false);
                            }

                            // nativeAdContent may still hold an earlier inflation when
                            // nativeAdLayout is missing, so both are checked before anything is
                            // bound.
                            if (nativeAdContent != null && nativeAdLayout != null)
                            {
                                nativeAdLayout.addView(nativeAdContent);

                                nativeAdIcon = nativeAdContent.findViewById(R.id.proyalSouba);
                                TextView nativeAdTitle = nativeAdContent.findViewById(R.id.joppriPrirent);
                                TextView nativeAdBody = nativeAdContent.findViewById(R.id.uoqihmConti);
                                adMediaView = nativeAdContent.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdContent.findViewById(R.id.rprinceLenfa);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                LinearLayout adOptionsContainer = findViewById(R.id.fabsalomHanani);
                                AdOptionsView adOptionsView = new AdOptionsView(InfamLiniq.this, facebookNativeAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.rpublierMastu));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                // The options container is emptied before the AdOptionsView is
                                // added, so repeated loads still show a single options icon.
                                adOptionsContainer.removeAllViews();
                                adOptionsContainer.addView(adOptionsView, 0);

                                // Icon, title, body and button respond to clicks; the media view
                                // is passed to registerViewForInteraction as a separate argument.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                facebookNativeAd.registerViewForInteraction(nativeAdContent, adMediaView, nativeAdIcon, clickableViews);
                            }
                        }
                        else
                        {
                            // A callback with no ad object logs the error and hands over to AdMob
                            // native without advancing adStep.
                            analytics.logEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContent);
                            loadAdmobNativeAd();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        // Load errors are logged with the SDK message, adStep advances and AdMob
                        // native is tried next.
                        analytics.logEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adContainer.removeView(nativeAdContent);
                        advanceAdStep();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                };

                // The listener is attached through this load's config, so it receives the result
                // of this request.
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            }
            else
            {
                // Facebook is unavailable here, so the step still advances; this keeps the
                // back-and-forth with loadAdmobNativeAd bounded by maxAdStep.
                advanceAdStep();
                loadAdmobNativeAd();

            }
        }
        else
        {
            loadWebBanner();
        }
    }

    /**
     * Renders the view to a bitmap and has appUtils save it together with the title, verse text
     * and fileName. The Uri it returns, which may be null, is what shareImage attaches.
     */
    private Uri createShareImageUri(View view, boolean insert)
    {
        Bitmap bitmap = appUtils.getBitmapFromView(view);
        return appUtils.saveShareImage(appContext, bitmap, insert, titleText, verseText, fileName, "", true);
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd()
    {
        if (adStep <= maxAdStep)
        {
            if (ViergesIndecel.admobEnabled && adContainer != null)
            {
                if (appUtils.getNativeAdMode(appContext) == 1)
                {
                    AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.vvingttrDevienn));

                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd)
                        {
                            // An ad that arrives while the activity is finishing, destroyed or
                            // being recreated is passed to its destroy() and never shown.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations())
                            {
                                unifiedNativeAd.destroy();
                                return;
                            }

                            // The ad shown so far goes through destroy() before the field takes the new
                            // one, so only one is held at a time.
                            if (admobNativeAd != null)
                            {
                                admobNativeAd.destroy();
                            }

                            admobNativeAd = unifiedNativeAd;

                            // Inflated with a null parent, so the root's own layout attributes are
                            // not applied when it is added to adContainer.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(bannerLayoutId, null);

                            // appUtils binds the ad's assets to the inflated view before the view
                            // is attached.
                            appUtils.populateNativeAdView(unifiedNativeAd, admobNativeView, true);

                            // Clearing the container first removes any earlier ad or banner, so
                            // only this ad is visible.
                            adContainer.removeAllViews();

                            adContainer.addView(admobNativeView);
                        }
                    });

                    // Video ads start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                            .build());

                    AdRequest.Builder adRequest = new AdRequest.Builder();

                    builder.withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError)
                        {
                            // Removes the view shown by an earlier success, if any, then advances
                            // adStep and tries the AdMob banner.
                            adContainer.removeView(admobNativeView);
                            analytics.logEvent(appContext, "Admob", "Native", "Error: " + loadAdError);
                            advanceAdStep();

                            loadBannerAd();
                        }

                        @Override
                        public void onAdClicked()
                        {
                            analytics.logEvent(appContext, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed()
                        {
                            analytics.logEvent(appContext, "Admob", "Native", "Closed");
                        }
                    }).build().loadAd(adRequest.build());
                }
                else
                {
                    loadBannerAd();
                }
            }
            else
            {
                advanceAdStep();
                loadFacebookNativeAd();
            }
        }
        else
        {
            loadWebBanner();
        }
    }

    /**
     * The only place adStep grows. Every loader compares it with maxAdStep, so once it has been
     * advanced six times from its starting value of 1 the next loader call loads the web banner.
     */
    private void advanceAdStep()
    {
        adStep++;
    }

    /**
     * Shares the verse as text plus, when some app can receive the intent, a JPEG of the view.
     * Mode fb, ig or wp targets that app's package when the app is installed; all, or a missing
     * app, leaves the intent open to every handler. insert is passed through unchanged to
     * saveShareImage.
     */
    private void shareImage(View view, boolean insert, String mode)
    {
        // The share text is built by appUtils from the book name, chapter, verse number and verse
        // text, with Other passed first.
        String shareText = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent share = new Intent(Intent.ACTION_SEND);

        share.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("image/jpeg");

        try
        {
            switch (mode)
            {
                case "fb":

                    if (appUtils.isFacebookInstalled(appContext))
                    {
                        // analytics is null-checked in the share paths but not in the ad
                        // callbacks.
                        if (analytics != null)
                        {
                            analytics.logEvent(appContext, "After", "Share image", "Facebook");
                        }

                        // Facebook packages are checked in this order, and the first one installed
                        // becomes the target.
                        if (appUtils.isPackageInstalled(appContext, "com.facebook.katana"))
                        {
                            share.setPackage("com.facebook.katana");
                        }
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.orca"))
                        {
                            share.setPackage("com.facebook.orca");
                        }
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.android"))
                        {
                            share.setPackage("com.facebook.android");
                        }
                        else if (appUtils.isPackageInstalled(appContext, "com.facebook.lite"))
                        {
                            share.setPackage("com.facebook.lite");
                        }
                    }

                    break;
                case "ig":

                    if (appUtils.isInstagramInstalled(appContext))
                    {
                        if (analytics != null)
                        {
                            analytics.logEvent(appContext, "After", "Share image", "Instagram");
                        }

                        share.setPackage("com.instagram.android");
                    }

                    break;
                case "wp":

                    if (appUtils.isWhatsappInstalled(appContext))
                    {
                        if (analytics != null)
                        {
                            analytics.logEvent(appContext, "After", "Share image", "Whatsapp");
                        }

                        share.setPackage("com.whatsapp");
                    }

                    break;

            }
        }
        catch (ActivityNotFoundException e)
        {
        }

        String chooserTitle = appContext.getResources().getString(R.string.mnotreCriaie);

        // queryIntentActivities checks whether any activity accepts the intent with its current
        // package and type. Only then is the image rendered and attached, which avoids saving a
        // file no app can take.
        List<ResolveInfo> resolved = getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolved.size() > 0)
        {
            Uri imageUri = createShareImageUri(view, insert);

            // If saving fails and the Uri is null, the intent still goes out as image/jpeg but
            // carries only the subject and text.
            if (imageUri != null)
            {
                share.setType("image/jpeg");

                share.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }
        else
        {
            // With no match only the type changes to text/plain; any package set above is kept.
            share.setType("text/plain");
        }

        try
        {
            // The chooser is titled from a string resource. An ActivityNotFoundException is
            // swallowed, so the tap then does nothing.
            startActivity(Intent.createChooser(share, chooserTitle));
        }
        catch (android.content.ActivityNotFoundException ex)
        {
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner()
    {
        if (appUtils.isNetworkAvailable(appContext))
        {
            webView = findViewById(R.id.ssouffrAction);

            if (webView != null)
            {
                webView.setVisibility(View.VISIBLE);

                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

                WebSettings webSettings = webView.getSettings();

                // setAcceptThirdPartyCookies is only available from API 21, so it is
                // version-guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                }

                webSettings.setJavaScriptEnabled(true);

                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

                webSettings.setLoadWithOverviewMode(true);

                webSettings.setPluginState(WebSettings.PluginState.ON);

                webSettings.setDomStorageEnabled(true);

                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

                webSettings.setSupportMultipleWindows(true);

                // Pages may open new windows only when appUtils allows pop-ups; without a
                // WebChromeClient those requests get no new window.
                if (appUtils.allowsPopupWindows(appContext))
                {
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
                        {
                            // The new WebView is handed back through the WebViewTransport in
                            // resultMsg, and sendToTarget delivers it so the page's new window
                            // uses it. Returning true tells the WebView that a window was created.
                            WebView newWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(newWebView);
                            resultMsg.sendToTarget();

                            newWebView.setWebViewClient(new WebViewClient() {
                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                                {
                                    // The request-based variant converts the request to a string
                                    // and calls the string variant, so both callbacks share one
                                    // rule.
                                    String url = request.getUrl().toString();

                                    return shouldOverrideUrlLoading(view, url);
                                }

                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView view, String url)
                                     {
                                         // Each non-empty URL in the popup is opened through
                                         // appUtils.openUrl; returning false still lets the popup
                                         // WebView load it.
                                         if (url != null && !url.isEmpty())
                                         {
                                             appUtils.openUrl(appContext, url);
                                         }

                                         return false;
                                     }
                            });

                            return true;
                        }
                    });
                }

                webView.setWebViewClient(new WebViewClient() {

                      // The callbacks run in the order onPageStarted, then any errors, then
                      // onPageFinished. The flag therefore reflects only the current load, and a
                      // failed banner is hidden with INVISIBLE, which keeps its space in the
                      // layout.
                      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
                      {
                          pageFailed = true;
                      }

                      public void onPageFinished(WebView view, String url)
                      {
                          if (pageFailed == true)
                          {
                              webView.setVisibility(View.INVISIBLE);
                          }
                      }

                       @Override
                      public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
                      {
                          super.doUpdateVisitedHistory(view, url, isReload);
                      }

                      public void onPageStarted(WebView view, String url, Bitmap favicon)
                      {
                          pageFailed = false;
                      }

                      public void onLoadResource(WebView view, String url)
                      {
                      }

                      public boolean shouldOverrideUrlLoading(WebView view, String url)
                     {
                         // Links with http, https or market schemes that do not end in
                         // .banner.html go to openUrl and are not loaded here, so clicks leave the
                         // banner slot. The banner page itself, and any other scheme, load in
                         // place.
                         if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html"))
                         {
                             appUtils.openUrl(appContext, url);

                             return true;
                         }

                         return false;
                     }
                });

                String urlAds = getResources().getString(R.string.mwcbndRegner);

                // The address is the resource base followed by a/, the package name and
                // .banner.html, so each app package loads its own banner page.
                webView.loadUrl(urlAds + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp()
    {
        // The up arrow behaves like back, so the Daily hook in onBackPressed runs for both.
        onBackPressed();

        return true;
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list)
    {
        // Even when the permission is denied, the requested share still runs with insert false.
        // Codes 12 to 15 map to all, fb, wp and ig; other codes do nothing.
        analytics.logEvent(appContext, "Permission", "Write external","Denied");

        switch (requestCode)
        {
            case 12:

                shareImage(backgroundLayout, false, "all");

                break;
            case 13:

                shareImage(backgroundLayout, false, "fb");

                break;
            case 14:

                shareImage(backgroundLayout, false, "wp");

                break;
            case 15:

                shareImage(backgroundLayout, false, "ig");

                break;

        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        if (source != null && source.equals("Daily") == true)
        {
            // After the normal back handling, a screen opened from Daily reports its closing to
            // appUtils.
            appUtils.onDailyClosed(appContext, "After");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        activity = this;

        // Below Lollipop a separate layout is used, and preLollipop records this so the low image
        // is picked later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            setContentView(R.layout.tremb_buret);
        }
        else
        {
            preLollipop = true;

            setContentView(R.layout.senric_verite);
        }

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        appUtils.setupWindow(appContext, getWindow());

        backgroundLayout = findViewById(R.id.iracheConste);

        adContainer = findViewById(R.id.udevioMyrrh);

        verseView = findViewById(R.id.tdescentBrise);
        titleView = findViewById(R.id.okohatLeparg);

        TextView txtPackageName = findViewById(R.id.ilevetoDoree);

        // Text views start empty; the sizing runnable fills in the verse and title once the layout
        // has been measured.
        verseView.setText("");
        titleView.setText("");
        txtPackageName.setText("");
        txtPackageName.setText(appContext.getPackageName());

        // Defaults used until the sizing runnable replaces them.
        bannerLayoutId = R.layout.jugemen_dintel;
        nativeLayoutId = R.layout.marche_mourut;

        if (actionBar != null)
        {
            actionBar.hide();
        }

        if (analytics != null)
        {
            analytics.logScreen(this, "After");
        }

        // Ads load only when the network is up and neither isPurchased nor noBanner is set in
        // preferences.
        boolean boolPurchased = preferences.getBoolean("isPurchased", false);

        boolean boolNoAd = preferences.getBoolean("noBanner", false);

        String fontSizeStr = appContext.getString(R.string.xbeniraSecrete);

        // The default font size comes from a string resource and must parse as an integer.
        fontSize = preferences.getInt("fontSize", Integer.parseInt(fontSizeStr));

        ViergesIndecel.selectedTab = 0;

        if (appUtils.isNetworkAvailable(appContext) == true && boolNoAd == false && boolPurchased == false)
        {
            int bannerType = appUtils.getBannerType(appContext);

            // bannerType chooses the first provider; the others are only reached through the
            // fallback chain. Type 0 also clears the container first, and values outside 0 to 4
            // start no ad.
            switch (bannerType)
            {
                case 0:
                    if (adContainer != null)
                    {
                        adContainer.removeAllViews();
                    }

                    loadFacebookNativeAd();

                    break;
                case 1:
                    loadFacebookNativeAd();

                    break;
                case 2:
                    loadAdmobNativeAd();

                    break;
                case 3:
                    loadWebBanner();

                    break;
                case 4:
                    loadBannerAd();

                    break;
            }
        }

        // A random verse is fetched on every create, even when the intent supplies a verse,
        // because the Random branch and the no-extras branch both read it.
        randomVerses = dataSource.getRandomVerse();

        Bundle bundle = getIntent().getExtras();

        int image;

        // Intent extras take priority, so savedInstanceState is read only when the launching
        // intent has no extras.
        if (bundle != null)
        {
            String str = bundle.getString("uapprendElisee");

            source = str;

            if (source != null && source.equals("Daily") == true)
            {
                ViergesIndecel.fromDaily = true;
            }

            if (source != null && source.equals("Random") == true)
            {
                randomMode = true;

                // With an empty list the verse fields keep their defaults: null text, zero numbers
                // and background 0.
                if (randomVerses.size() > 0)
                {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterCount = dataSource.getChapterCount(bookId);
                    image = appUtils.getRandomBackground(appContext);
                    imageBackground = image;
                }
            }
            else
            {
                // Only for a verse passed in by the intent: the refresh icon, chosen by Android
                // version, and the subtitle text are set here.
                ImageView refreshIcon = findViewById(R.id.vhumainsEmousse);
                TextView txtSubTitle = findViewById(R.id.aenfanSouill);

                if (preLollipop == true)
                {
                    refreshIcon.setImageResource(R.drawable.ic_low_image);
                }
                else
                {
                    refreshIcon.setImageResource(R.drawable.actio_pourqu);
                }

                txtSubTitle.setText(R.string.glenferAvons);

                verseText = bundle.getString("v_text");
                bookName = bundle.getString("b_name");
                verseNumber = bundle.getInt("v_number");
                chapterNumber = bundle.getInt("c_number");
                bookId = bundle.getInt("b_id");
                chapterCount = bundle.getInt("ChapQuant");
                image = bundle.getInt("imgBg");
                imageBackground = image;

            }
        }
        else if (savedInstanceState != null)
        {
            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            image = savedInstanceState.getInt("imgBg");
            imageBackground = image;

            source = savedInstanceState.getString("uapprendElisee");
            randomMode = savedInstanceState.getBoolean("randomMode");
        }
        else
        {

            // With no extras and no saved state the screen acts as Random. The list is fetched
            // once more if it is empty; indexes 0 to 4 are then read, so it must hold at least
            // five entries.
            randomMode = true;

            if (randomVerses.size() == 0)
            {
                randomVerses = dataSource.getRandomVerse();
            }

            verseText = randomVerses.get(4);
            bookName = randomVerses.get(3);
            verseNumber = Integer.parseInt(randomVerses.get(0));
            chapterNumber = Integer.parseInt(randomVerses.get(2));
            bookId = Integer.parseInt(randomVerses.get(1));
            image = appUtils.getRandomBackground(appContext);
            imageBackground = image;
            chapterCount = dataSource.getChapterCount(bookId);
        }

        image = imageBackground;

        // Reference numbers are joined without separators; for example book 1, chapter 2, verse 3
        // gives the package name followed by _123.
        fileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;

        backgroundLayout.setBackground(appUtils.getBackgroundDrawable(appContext, image));

        Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.empor_consc);

        backgroundLayout.startAnimation(animation);

        // A quoted copy of the verse for display, declared final because the runnable below
        // captures it; Html.fromHtml later renders any markup in it.
        final String verseTextFinal = "\"" + verseText + "\"";
        // For example, chapter 3 and verse 16 give the book name followed by 3:16.
        titleText = bookName + " " + chapterNumber + ":" + verseNumber;

        textSizeLevel = 15;

        // Picks the ad layouts and the verse text size from the space left for the ad
        adContainer.post(refreshRunnable = new Runnable() {
            @Override
            public void run()
            {
                // The height thresholds rise in 50 dp steps. For example, a 320 dp container falls
                // in the 350 branch, which picks level 13 and the aveugl_dobscu and demeu_mettrai
                // layouts.
                int adSpaceHeightDp = appUtils.pxToDp(appContext, adContainer.getHeight());

                if (adSpaceHeightDp <= 100)
                {
                    bannerLayoutId = R.layout.divis_milie;
                    nativeLayoutId = R.layout.devenu_furen;
                    textSizeLevel = 7;
                }
                else if (adSpaceHeightDp <= 150)
                {
                    bannerLayoutId = R.layout.jugemen_dintel;
                    nativeLayoutId = R.layout.marche_mourut;
                    textSizeLevel = 8;
                }
                else if (adSpaceHeightDp <= 200)
                {
                    bannerLayoutId = R.layout.jugemen_dintel;
                    nativeLayoutId = R.layout.marche_mourut;
                    textSizeLevel = 9;
                }
                else if (adSpaceHeightDp <= 250)
                {
                    bannerLayoutId = R.layout.bataill_enaig;
                    nativeLayoutId = R.layout.dautres_spirit;
                    textSizeLevel = 10;
                }
                else if (adSpaceHeightDp <= 300)
                {
                    bannerLayoutId = R.layout.madian_aujourd;
                    nativeLayoutId = R.layout.lintel_quato;
                    textSizeLevel = 11;
                }
                else if (adSpaceHeightDp <= 350)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 13;
                }
                else if (adSpaceHeightDp <= 400)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 16;
                }
                else if (adSpaceHeightDp <= 450)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 19;
                }
                else if (adSpaceHeightDp <= 500)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 23;
                }
                else if (adSpaceHeightDp <= 550)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 27;
                }
                else if (adSpaceHeightDp <= 600)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 32;
                }
                else if (adSpaceHeightDp <= 650)
                {
                    bannerLayoutId = R.layout.aveugl_dobscu;
                    nativeLayoutId = R.layout.demeu_mettrai;
                    textSizeLevel = 38;
                }
                else if (adSpaceHeightDp <= 700)
                {
                    bannerLayoutId = R.layout.vivant_revinre;
                    nativeLayoutId = R.layout.hushai_habita;
                    textSizeLevel = 42;
                }
                else if (adSpaceHeightDp <= 750)
                {
                    bannerLayoutId = R.layout.vivant_revinre;
                    nativeLayoutId = R.layout.hushai_habita;
                    textSizeLevel = 50;
                }
                else if (adSpaceHeightDp <= 800)
                {
                    bannerLayoutId = R.layout.vivant_revinre;
                    nativeLayoutId = R.layout.hushai_habita;
                    textSizeLevel = 62;
                }
                else
                {
                    textSizeLevel = 70;
                    bannerLayoutId = R.layout.vivant_revinre;
                    nativeLayoutId = R.layout.hushai_habita;
                }

                // calculateTextSize gets the level and the quoted text, and its result is applied
                // in sp.
                verseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.calculateTextSize(textSizeLevel, verseTextFinal));

                Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.empor_consc);

                verseView.startAnimation(animation);

                verseView.setText(Html.fromHtml(verseTextFinal));

                titleView.setText(titleText);
            }
        });

        // Verse and title both open the reader using the current fields, so after a refresh in
        // random mode they open the new verse.
        verseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                appUtils.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                appUtils.openVerse(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1, source);
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (admobNativeAd != null)
        {
            admobNativeAd.destroy();
        }

        if (bannerAdView != null)
        {
            bannerAdView.destroy();
        }

        if (webView != null)
        {
            webView.destroy();
        }

        if (adContainer != null && refreshRunnable != null)
        {
            adContainer.removeCallbacks(refreshRunnable);
        }

        if (adContainer != null)
        {
            adContainer.removeAllViews();
        }

        if (facebookNativeAd != null)
        {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (nativeAdLayout != null)
        {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (nativeAdListener != null)
        {
            nativeAdListener = null;
        }

        if (nativeAdIcon != null)
        {
            nativeAdIcon.destroy();
        }

        if (adMediaView != null)
        {
            adMediaView.destroy();
        }
    }

    @Override
    public void onPause()
    {
        if (appUtils.isNetworkAvailable(appContext) == true)
        {
            if (webView != null)
            {
                webView.onPause();
            }
        }

        if (bannerAdView != null)
        {
            bannerAdView.pause();
        }

        if (adContainer != null && refreshRunnable != null)
        {
            adContainer.removeCallbacks(refreshRunnable);
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume()
    {
        // The stored font size becomes the decimals of the scale, e.g. 10 -> 1.10
        String str = "1." + fontSize + "f";

        // Float.parseFloat accepts the trailing f as a float type suffix.
        float fontScale = Float.parseFloat(str);

        // The scale is applied to this activity's current configuration before super.onResume
        // runs.
        appUtils.applyFontScale(this,
                getResources().getConfiguration(), fontScale);

        if (bannerAdView != null)
        {
            // Both resume calls mirror onPause, including the WebView's dependence on the network
            // check.
            bannerAdView.resume();
        }

        if (appUtils.isNetworkAvailable(appContext) == true)
        {
            if (webView != null)
            {
                webView.onResume();
            }
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Stores the exact keys that onCreate's savedInstanceState branch reads back, including
        // source and randomMode.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("ChapQuant", chapterCount);
        savedInstanceState.putString("v_text", verseText);
        savedInstanceState.putString("b_name", bookName);
        savedInstanceState.putInt("v_number", verseNumber);
        savedInstanceState.putInt("c_number", chapterNumber);
        savedInstanceState.putInt("b_id", bookId);
        savedInstanceState.putInt("imgBg", imageBackground);
        savedInstanceState.putString("uapprendElisee", source);
        savedInstanceState.putBoolean("randomMode", randomMode);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Granted outcome, with the same mapping of request codes to share modes as onPermissionsDenied.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list)
    {
        // Logged as the write-external permission, which matches the saved share image these
        // request codes lead to.
        analytics.logEvent(appContext, "Permission", "Write external","Granted");

        switch (requestCode)
        {
            case 12:

                shareImage(backgroundLayout, false, "all");

                break;
            case 13:

                shareImage(backgroundLayout, false, "fb");

                break;
            case 14:

                shareImage(backgroundLayout, false, "wp");

                break;
            case 15:

                shareImage(backgroundLayout, false, "ig");

                break;

        }
    }

    // Handles the refresh, share and settings buttons of the layout
    public void trevetsLoammi(View view)
    {
        // Two view ids lead to each action, and each branch returns once its action has run.
        int id = view.getId();

        if (id == R.id.aenfanSouill || id == R.id.vhumainsEmousse)
        {
            // Every refresh draws and animates a new background. imageBackground keeps the old id,
            // so a recreated screen shows the earlier image.
            int image = appUtils.getRandomBackground(appContext);
            backgroundLayout.setBackground(appUtils.getBackgroundDrawable(appContext, image));
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.empor_consc);
            backgroundLayout.startAnimation(animation);

            // Only in random mode is the verse replaced as well. Unlike onCreate, the new text is
            // shown without quotes and keeps the text size computed for the first verse.
            if (randomMode == true)
            {
                randomVerses = dataSource.getRandomVerse();

                if (randomVerses.size() > 0)
                {
                    verseText = randomVerses.get(4);
                    bookName = randomVerses.get(3);
                    verseNumber = Integer.parseInt(randomVerses.get(0));
                    chapterNumber = Integer.parseInt(randomVerses.get(2));
                    bookId = Integer.parseInt(randomVerses.get(1));
                    chapterCount = dataSource.getChapterCount(bookId);

                    titleText = bookName + " " + chapterNumber + ":" + verseNumber;

                    titleView.setText(titleText);
                    verseView.setText(Html.fromHtml(verseText));
                }
            }

            return;
        }

        if (id == R.id.kentierAhitho || id == R.id.edecapitMappell)
        {
            // The share buttons pass insert true; the permission callbacks pass false.
            shareImage(backgroundLayout, true, "all");
            return;
        }

        if (id == R.id.upauvrVeuill || id == R.id.gdortLenvia)
        {
            shareImage(backgroundLayout, true, "fb");
            return;
        }

        if (id == R.id.rtoimeDomina || id == R.id.edfxicPartir)
        {
            shareImage(backgroundLayout, true, "wp");
            return;
        }

        if (id == R.id.fcheminsBoirez || id == R.id.dlaissesCriere)
        {
            shareImage(backgroundLayout, true, "ig");
            return;
        }

        if (id == R.id.bcompasMeneren)
        {
            // Both of these ids start RessuscMilieu with a plain intent and no extras.
            startActivity(new Intent(this, RessuscMilieu.class));

            return;
        }

        if (id == R.id.nmoissoCondit)
            startActivity(new Intent(this, RessuscMilieu.class));
    }
}
