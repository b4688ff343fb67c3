/*
 * Displays one chapter of verses in a list fed by a CursorLoader. The reader can color-mark
 * verses, favorite them, attach notes, toggle comments, headings and verse numbers, copy or share
 * a verse, search within the chapter, hear it read aloud and step to neighbouring chapters. Book
 * and chapter arrive as intent extras in onCreate, and onLoadFinished swaps the loaded cursor into
 * a VerseAdapter whose getView colors each row from its mark column. Most actions write to the
 * database and then restart the same loader, so rows redraw from their stored state. Speech uses
 * one static TextToSpeech engine that startSpeech builds and that queues a chapter or a verse once
 * initialized. Ads come from a chain of fallbacks between native, banner and web formats, bounded
 * by adAttempts.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import adapters.VerseAdapter;
import bible.king.james.francaise.gratuit.BaseActivity;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import modals.ChaptersModal;
import modals.NoteModal;
import modals.TextSizeModal;
import tools.ClickableMovementMethod;
import tools.OnSwipeTouchListener;

/**
 * Implements OnQueryTextListener for the in-chapter search and LoaderCallbacks<Cursor> for the
 * chapter query. Members such as prefs, db, utils, analytics and context are used here without
 * being declared in this class, so they are inherited from BaseActivity or its supertypes.
 */
public class LinteDasie extends BaseActivity implements SearchView.OnQueryTextListener,LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader id used by initLoader in onCreate and by every restartLoader call, so each restart
     * reruns onCreateLoader for the current book and chapter.
     */
    private static final int LOAD_CHAPTER = 112;
    /**
     * Utterance id for the spoken book and chapter header. In onDone it neither advances
     * verseIndex nor counts as a finished single-verse reading.
     */
    private static final String HEADER_TEXT = "Header";
    /**
     * Static, so one engine is shared across instances of this activity, including the new
     * instance that navigateChapter starts. The SoftReference may be cleared by the garbage
     * collector, which is why every use checks get() for null.
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * configChanged suppresses the interstitial in onResume. searchActive blocks speech while the
     * list is filtered. ttsReady turns true only after a successful onInit and goes false in
     * releaseTts and on engine errors.
     */
    private boolean configChanged,showComments,showNumbers,showNotes,textSizeOpened,noteOpened,chapterOpened,
            searchActive,isPurchased,pageError,ttsReady;
    /**
     * Set by startSpeech from integer preferences; 0 selects a default, any other value is divided
     * by ten.
     */
    private double speechRate,speechPitch;
    /**
     * modType is the night-mode value handed to AppCompatDelegate.setDefaultNightMode, where 2 is
     * treated as night. highlightedVerse and dailyFlag come from the "Ver" and "Daily" extras and
     * drive row highlighting in getView.
     */
    private int modType,highlightedVerse,fontSize,dailyFlag,chapterNumber,bookTotal,chapterCount;
    // Changed by the speech engine's callbacks, off the main thread.
    private volatile int verseIndex;
    /**
     * cursorCount is the row count of the chapter being spoken and is compared with verseIndex in
     * onDone. bookIndex comes from db.getBookIndex(bookId) and keys the label, comment and heading
     * lookups. The color ints are resolved once in onCreate.
     */
    private int bookId,cursorCount,bookIndex,backgroundColor,verseTextColor,accentColor,noteTextColor,selectedTextColor;
    private ProgressDialog myProgress;
    private Dialog exitDialog;
    private ViewGroup rootView;
    private TextView emptyView;
    private String speechLang,speechVoices,launchSource;
    private String bookName;
    private WebView webBanner;
    private AdView admobBanner;
    private NativeAd admobNativeAd;
    private NativeAdView nativeAdView;
    /**
     * Set to this in onCreate. Used for LoaderManager lookups and for isFinishing checks before
     * dialogs are shown.
     */
    private AppCompatActivity activityRef;
    private LinearLayout facebookNativeView,adContainer,bottomBar;
    private RelativeLayout loadingLayout;
    /**
     * The cursor most recently read by getView, an item click or the context menu. onDestroy
     * closes it.
     */
    private Cursor currentCursor;
    private NativeBannerAd facebookBannerAd;
    private NativeAdLayout facebookAdLayout;
    private VerseAdapter verseAdapter;
    /**
     * Holder of the row most recently bound in getView. It is cleared in onDestroy.
     */
    private VerseAdapter.ViewHolder viewHolder;
    private ListView verseList;
    private TextView titleView;
    private ImageView soundIcon,commentsIcon,notesIcon,numbersIcon;
    private UtteranceProgressListener utteranceListener;
    private Menu optionsMenu;
    /**
     * The delayed snackbar posted in onNewIntent, kept so onPause and onDestroy can remove it from
     * the handler.
     */
    private Runnable pendingRunnable;
    /**
     * Matched to viewIds by position: "numero" binds to the first view id and "texto" to the
     * second when handed to VerseAdapter.
     */
    private final String[] columnNames = new String[] {"numero", "texto"};
    private final int[] viewIds = new int[] {R.id.ylennePartial, R.id.jnationsAbonda};
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * Holds the activity weakly and overrides no handleMessage, so it serves only to run Runnables
     * posted with postDelayed.
     */
    private static class ActivityHandler extends Handler {
        private final WeakReference<LinteDasie> activity;
        public ActivityHandler(LinteDasie activity) {
            this.activity = new WeakReference<>(activity);
        }
    }

    /**
     * Installed on the verse list in onCreate; both callbacks are empty.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        public void onScrollStateChanged(AbsListView view, int scrollState) {}
        public void onScroll(AbsListView view, int fvi, int vic, int ti) {}
    };

    /**
     * Stops and shuts down the shared engine and drops the reference, so the next listen request
     * goes through startSpeech and builds a new engine. verseIndex is left as it is, so a later
     * chapter reading resumes where the last one stopped.
     */
    private void releaseTts(){
        if(ttsRef != null && ttsRef.get() != null){
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        // Cleared even when no engine existed, so speakChapter and speakVerse refuse to run until
        // a new onInit succeeds.
        ttsReady = false;
        if(utteranceListener!=null){
            utteranceListener=null;
        }
        if(soundIcon!=null){
            soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        }
    }

    /**
     * Flips one display option: 1 is comments, 2 is notes and 3 is verse numbers. It recolors the
     * matching icon, retitles the matching menu item and persists the flag. It then rebuilds the
     * adapter, because createAdapter captures the flags as final values.
     */
    private void toggleOption(int option) {
        // Hides any "no results" view left over from a search, since the list is about to be
        // rebuilt.
        emptyView.setVisibility(View.GONE);

        MenuItem commMenuItem = null;
        MenuItem noteMenuItem = null;
        MenuItem numbMenuItem = null;
        // optionsMenu stays null until onCreateOptionsMenu runs, so the menu titles are updated
        // only after the menu exists.
        if(optionsMenu != null) {
            commMenuItem = optionsMenu.findItem(R.id.comen);
            noteMenuItem = optionsMenu.findItem(R.id.note);
            numbMenuItem = optionsMenu.findItem(R.id.numbers);
        }

        switch (option) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.ypeuxRecomm));
                    if (commMenuItem != null) {
                        commMenuItem.setTitle(getResources().getString(R.string.pconfiezXmafz));
                    }
                } else {
                    showComments = true;
                    commentsIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                    if (commMenuItem != null) {
                        commMenuItem.setTitle(getResources().getString(R.string.aainsijSuivi));
                    }
                }
                // The preference is written asynchronously. onCreate reads it back when the next
                // chapter screen opens.
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // The notes cursor is used only for its count and is closed at once.
                Cursor notes = db.getNotes();
                int noteCount = notes.getCount();
                notes.close();
                // With no saved notes the notes flag and its preference stay unchanged, and a
                // snackbar is shown instead. The adapter below is still rebuilt.
                if (noteCount == 0) {
                    utils.showSnackbar(context, rootView, String.valueOf(getResources().getText(R.string.ssortesLachaic)), "LONG", 2);
                } else {
                    if (showNotes) {
                        showNotes = false;
                        notesIcon.setColorFilter(getResources().getColor(R.color.ypeuxRecomm));
                        if (noteMenuItem != null) {
                            noteMenuItem.setTitle(getResources().getString(R.string.yexigerConfian));
                        }
                    } else {
                        showNotes = true;
                        notesIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                        if (noteMenuItem != null) {
                            noteMenuItem.setTitle(getResources().getString(R.string.ulaquellDouze));
                        }
                    }
                    prefs.edit().putBoolean("showNotes", showNotes).apply();
                }
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.ypeuxRecomm));
                    if (numbMenuItem != null) {
                        numbMenuItem.setTitle(getResources().getString(R.string.ejebsaSonnant));
                    }
                } else {
                    showNumbers = true;
                    numbersIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                    if (numbMenuItem != null) {
                        numbMenuItem.setTitle(getResources().getString(R.string.vgasvuConfi));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
        }

        // The filter provider from onCreate is carried over to the new adapter so search keeps
        // working after the rebuild.
        FilterQueryProvider filter = verseAdapter.getFilterQueryProvider();
        // createAdapter passes a null cursor, so the new adapter is empty until restartLoader
        // delivers a fresh cursor through onLoadFinished.
        verseList.setAdapter(verseAdapter = createAdapter(showComments, showNotes, showNumbers));
        verseAdapter.setFilterQueryProvider(filter);
        LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);

        utils.animateListView(verseList,650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Counts ad load attempts across the fallback chain; it starts at 1, and once it exceeds
     * maxAdAttempts each loader falls through to loadWebBanner. Example with both ad SDKs
     * unavailable, starting in loadFacebookNative: the counter goes 1 to 2, 3, 4, 5, 6, 7 as the
     * two native loaders hand off, and the seventh call sees 7 > 6 and loads the web banner.
     */
    private int adAttempts=1;
    private final int maxAdAttempts=6;
    private void incrementAdAttempts(){adAttempts++;}

    /**
     * Builds a new engine and then acts on state: 1 reads the chapter, 2 reads the single verse
     * given by text and verNumber, and any other value only initializes. A progress dialog covers
     * the asynchronous engine start and is dismissed once audio starts, when init finishes without
     * speaking, or on error.
     */
    private void startSpeech(final int state, final String text, final String verNumber) {

        myProgress = new ProgressDialog(context);
        // A non-empty verNumber marks a single-verse request and selects the matching dialog
        // title.
        if(verNumber != null && !verNumber.equals("")){
            myProgress.setTitle(getResources().getString(R.string.jreponAdorer));
        }else {
            myProgress.setTitle(getResources().getString(R.string.dabattuAssigne));
        }
        myProgress.setMessage(getResources().getString(R.string.xowsrtMariage));
        myProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgress.setCancelable(true);
        if (activityRef !=null && !activityRef.isFinishing()) {
            myProgress.show();
        }

        SharedPreferences prefsAudio = PreferenceManager.getDefaultSharedPreferences(this);
        speechLang = prefsAudio.getString("pref_audio_lang", getString(R.string.zbavardaCaesn));
        speechVoices = prefsAudio.getString("pref_audio_voices", null);
        // Speed and pitch are stored as integers in tenths, where 0 means unset.
        speechRate = prefsAudio.getInt("pref_audio_speed", 0);
        speechPitch = prefsAudio.getInt("pref_audio_voice", 0);

        // Example: a stored speed of 15 gives 1.5, and 0 gives the default 1.1. Pitch follows the
        // same rule with a default of 0.8.
        speechRate = (float)speechRate == 0 ? 1.1 : (float)speechRate / 10;
        speechPitch = (float)speechPitch == 0 ? 0.8 : (float)speechPitch / 10;

        // Any previous engine is shut down first, so at most one engine is held through ttsRef.
        releaseTts();
        // The engine is created on the application context and asks for the engine package named
        // in the last constructor argument. onInit arrives later, so the fields above must already
        // hold their values.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS)
                {
                    try {
                        if(ttsRef != null && ttsRef.get() != null){
                            ttsRef.get().setLanguage(new Locale(speechLang));
                            ttsRef.get().setPitch((float) speechPitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }

                        //Speech voices
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && speechVoices !=null ) {
                            // The saved voice is one ";"-separated record, read in the order of
                            // the Voice constructor: name, locale as language_country, quality,
                            // latency, whether it needs a network, and a bracketed comma list of
                            // features.
                            if (speechVoices.contains(";") && speechVoices.length() > 1) {
                                String[] myVoiceValues = speechVoices.split(";");
                                if(myVoiceValues.length > 1) {
                                    final String[] mySubVoiceValues = myVoiceValues[1].split("_");

                                    String strFeatures = myVoiceValues[5];
                                    // Drops the first and last character, which removes the
                                    // brackets. For example "[a,b]" becomes "a,b", which splits
                                    // into "a" and "b".
                                    strFeatures = strFeatures.substring(1, strFeatures.length() - 1);
                                    final String[] features = strFeatures.split(",");

                                    final Set<String> myFeatures = new HashSet<>(Arrays.asList(features));
                                    // "female" is looked for first, because it contains "male".
                                    if (myVoiceValues[0].contains("female")) {
                                        myFeatures.add("female");
                                    } else if (myVoiceValues[0].contains("male")) {
                                        myFeatures.add("male");
                                    }

                                    final Voice voice = new Voice(myVoiceValues[0], new Locale(mySubVoiceValues[0], mySubVoiceValues[1]), Integer.parseInt(myVoiceValues[2]), Integer.parseInt(myVoiceValues[3]), Boolean.parseBoolean(myVoiceValues[4]), myFeatures);
                                    if(ttsRef != null && ttsRef.get() != null) {
                                        ttsRef.get().setVoice(voice);
                                    }
                                }
                            }
                        }

                        // Marked ready before dispatch, because speakChapter and speakVerse refuse
                        // to run while ttsReady is false.
                        ttsReady = true;
                        if (state == 1)
                        {
                            // The chapter is read from whatever cursor the adapter holds when init
                            // completes.
                            speakChapter(verseAdapter.getCursor());
                        }
                        else if (state == 2)
                        {
                            speakVerse(text, verNumber);
                        } else {
                            // An init-only request has nothing to speak, so the dialog is closed
                            // here instead of in onStart.
                            myProgress.dismiss();
                        }

                    }catch (NullPointerException e){}

                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    myProgress.dismiss();
                    Toast.makeText(activityRef, getResources().getStringArray(R.array.zgalaadVoyag)[0],Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));

        // The progress listener is attached straight after construction, before onInit fires, so
        // callbacks are in place for the first queued utterance.
        if(ttsRef.get() !=null) {
            utteranceListener = new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    // The dialog is closed when the first queued utterance starts playing.
                    myProgress.dismiss();
                }
                @Override
                public void onDone(String utteranceId) {
                    myProgress.dismiss();
                    // These callbacks run off the main thread, so the icon update is posted to the
                    // list. verseIndex goes up once per finished verse of the chapter. It goes back
                    // to 0 when it reaches cursorCount or after a single-verse reading.
                    if (verseIndex == cursorCount || utteranceId.equals("Verse")) {
                        verseList.post(new Runnable() {
                            public void run() {
                                try {
                                    soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                                }catch (Exception e){}
                            }
                        });
                        verseIndex = 0;
                    } else if(utteranceId.equals("Chapter")){
                        verseIndex++;
                    }
                }

                @Override
                public void onRangeStart(String utteranceId,int start, int end, int frame){
                    myProgress.dismiss();
                }

                // Resets verseIndex so the next chapter reading starts again from the header.
                @Override
                public void onError(String utteranceId){
                    verseIndex = 0;
                    ttsReady = false;
                    myProgress.dismiss();
                    Toast.makeText(activityRef, getResources().getStringArray(R.array.zgalaadVoyag)[0],Toast.LENGTH_LONG).show();
                }
            };
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener);
        }
    }

    /**
     * One link of the ad fallback chain. When attempts remain and the native SDK's app is
     * installed, the feature is enabled and the container exists, it requests a native banner.
     * Otherwise it counts an attempt and hands off to loadAdmobNative. Once attempts run out it
     * goes to loadWebBanner.
     */
    private void loadFacebookNative() {

        if(adAttempts<=maxAdAttempts){
            if(utils.isFacebookInstalled(this)&& ViergesIndecel.facebookEnabled && adContainer!=null) {

                facebookBannerAd = new NativeBannerAd(context, getString(R.string.lecarlatDecouvr));
                NativeAdListener myListener = new NativeAdListener() {

                    @Override
                    public void onMediaDownloaded(Ad ad) {}

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context,"Facebook", "Native", "Error: "+adError.getErrorMessage());
                        adContainer.removeView(facebookNativeView);
                        incrementAdAttempts();
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                        // The null branch below moves on without counting an attempt.
                        if (facebookBannerAd != null) {
                            // Clears any earlier view binding before the ad is bound to a newly
                            // inflated layout.
                            facebookBannerAd.unregisterView();

                            facebookAdLayout = findViewById(R.id.jshobabEnivre);

                            if(facebookAdLayout !=null) {
                                facebookAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(LinteDasie.this);
                                // The layout is inflated without attaching it, then added
                                // explicitly below once both views exist.
                                facebookNativeView = (LinearLayout) inflater.inflate(R.layout.discip_azrikam, facebookAdLayout, false);
                            }

                            if(facebookNativeView!=null && facebookAdLayout!=null) {
                                facebookAdLayout.addView(facebookNativeView);

                                MediaView nativeAdIcon = facebookNativeView.findViewById(R.id.proyalSouba);
                                TextView nativeAdTitle = facebookNativeView.findViewById(R.id.joppriPrirent);
                                TextView nativeAdBody = facebookNativeView.findViewById(R.id.uoqihmConti);
                                final TextView nativeAdCallToAction = facebookNativeView.findViewById(R.id.rprinceLenfa);

                                nativeAdTitle.setText(facebookBannerAd.getAdvertiserName());
                                nativeAdBody.setText(facebookBannerAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookBannerAd.getAdCallToAction());

                                LinearLayout adChoicesLayout = findViewById(R.id.fabsalomHanani);
                                // Builds the ad choices icon and puts it first in its own
                                // container, after removing any earlier icon.
                                AdOptionsView adChoicesView = new AdOptionsView(LinteDasie.this, facebookBannerAd, facebookAdLayout);
                                adChoicesView.setIconColor(ContextCompat.getColor(context,R.color.rpublierMastu));
                                adChoicesView.setSingleIcon(true);
                                adChoicesView.setIconSizeDp(14);
                                adChoicesLayout.removeAllViews();
                                adChoicesLayout.addView(adChoicesView, 0);

                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeAdIcon);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Registers the icon, title, body and call-to-action as the
                                // clickable views, with the icon view as the ad's icon.
                                facebookBannerAd.registerViewForInteraction(facebookNativeView, nativeAdIcon, clickableViews);
                            }
                        } else {
                            analytics.logEvent(context,"Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(facebookNativeView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {analytics.logEvent(context,"Facebook", "Native", "Click");}

                    @Override
                    public void onLoggingImpression(Ad ad) {}
                };

                facebookBannerAd.loadAd(facebookBannerAd.buildLoadAdConfig().withAdListener(myListener).build());
            }else{
                incrementAdAttempts();
                loadAdmobNative();
            }
        }else{loadWebBanner();}
    }

    /**
     * Requests a native ad when utils.getNativeAdMode returns 1, and otherwise goes straight to
     * loadAdmobBanner without counting an attempt. When the ad feature is off or there is no
     * container, it counts an attempt and tries loadFacebookNative. Past the attempt limit it
     * loads the web banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {

        if(adAttempts<=maxAdAttempts){
            if(ViergesIndecel.admobEnabled && adContainer!=null) {

                if(utils.getNativeAdMode(context)==1){

                    AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.zpzqmvMaase));
                    builder.forNativeAd(
                            new NativeAd.OnNativeAdLoadedListener() {
                                @Override
                                public void onNativeAdLoaded(NativeAd unifiedNativeAd) {
                                    // An ad that arrives after the activity began finishing, was
                                    // destroyed or is being recreated is destroyed at once and
                                    // never shown.
                                    if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                        unifiedNativeAd.destroy();
                                        return;
                                    }
                                    // The previous native ad is destroyed before it is replaced,
                                    // so only one is held in admobNativeAd.
                                    if (admobNativeAd != null) {
                                        admobNativeAd.destroy();
                                    }

                                    admobNativeAd = unifiedNativeAd;
                                    // Inflated with a null parent (hence the lint suppression) and
                                    // then put in the container after its earlier contents are
                                    // removed.
                                    nativeAdView = (NativeAdView) getLayoutInflater().inflate(R.layout.iscari_barzill, null);
                                    utils.populateNativeAdView(admobNativeAd, nativeAdView,false);
                                    adContainer.removeAllViews();
                                    adContainer.addView(nativeAdView);
                                }
                            });

                    // Video creatives start muted.
                    VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

                    builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

                    AdRequest.Builder request = new AdRequest.Builder();

                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdClosed() {analytics.logEvent(context,"Admob", "Native", "Closed");}

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadError) {
                            // A failed native request counts an attempt and falls back to the
                            // banner format.
                            adContainer.removeView(nativeAdView);
                            analytics.logEvent(context,"Admob", "Native", "Error: "+loadError);
                            incrementAdAttempts();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {analytics.logEvent(context,"Admob", "Native", "Click");}
                    };

                    AdLoader adLoader = builder.withAdListener(adListener).build();
                    adLoader.loadAd(request.build());

                }else{loadAdmobBanner();}
            }else{
                incrementAdAttempts();
                loadFacebookNative();
            }
        }else{loadWebBanner();}
    }

    /**
     * Stops current and queued speech but keeps the engine, so ttsReady stays true and the next
     * request speaks without re-initializing.
     */
    private void stopSpeech() {

        if(ttsRef!=null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * The end of the ad chain: it does not check adAttempts and has no further fallback. It needs
     * only a network and the banner WebView in the layout. The page address is the string
     * resource, then "a/", then the package name, then ".banner.html"; for a package "p.q" that is
     * the resource followed by "a/p.q.banner.html".
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if(utils.isNetworkAvailable(context)) {
            webBanner = findViewById(R.id.ssouffrAction);
            if (webBanner != null) {

                webBanner.setVisibility(View.VISIBLE);
                webBanner.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                WebSettings mWebSettings = webBanner.getSettings();

                // Third-party cookies are enabled on the WebView on API 21 and above, where the
                // CookieManager call exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptThirdPartyCookies(webBanner, true);
                }
                mWebSettings.setJavaScriptEnabled(true);
                mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                mWebSettings.setLoadWithOverviewMode(true);
                mWebSettings.setPluginState(WebSettings.PluginState.ON);
                mWebSettings.setDomStorageEnabled(true);
                mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                mWebSettings.setSupportMultipleWindows(true);

                // When popups are allowed, each new-window request gets a throwaway WebView. Its
                // client passes every non-empty URL to utils.openUrl, so popup targets open
                // outside this page.
                if(utils.allowsPopupWindows(context)){
                    webBanner.setWebChromeClient(new WebChromeClient() {

                        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                            WebView mWebView = new WebView(view.getContext());
                            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                            transport.setWebView(mWebView);
                            resultMsg.sendToTarget();
                            mWebView.setWebViewClient(new WebViewClient() {

                                @SuppressLint("NewApi")
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                    return shouldOverrideUrlLoading(view, request.getUrl().toString());
                                }

                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    if (url != null && !url.isEmpty()) {
                                        utils.openUrl(context,url);
                                    }
                                    return false;
                                }
                            });
                            return true;
                        }
                    });
                    }

                webBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // pageError is reset as each page starts, so only an error during the
                        // current load hides the banner.
                        pageError = false;
                    }

                    @Override
                    public void onLoadResource(WebView view, String url) {}

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // INVISIBLE rather than GONE keeps the banner's space in the layout.
                        if (pageError) {
                            webBanner.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        pageError=true;
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (url != null && (url.startsWith("http://")
                                || url.startsWith("https://")
                                || url.startsWith("market://"))
                                && !url.endsWith(".banner.html")) {
                            utils.openUrl(context,url);
                            return true;
                        }
                        return false;
                    }
                });
                webBanner.loadUrl(getResources().getString(R.string.mwcbndRegner)+"a/"+getPackageName()+".banner.html");
            }
        }
    }

    /**
     * Adds a banner ad to the container and loads it. The listener is attached right after loadAd,
     * on the same thread, so it is set before any result can be delivered. A failure removes the
     * view, counts an attempt and tries loadFacebookNative. A disabled feature or missing
     * container skips to loadFacebookNative without counting.
     */
    private void loadAdmobBanner() {
        if(adAttempts<=maxAdAttempts){
            if(ViergesIndecel.admobEnabled && adContainer!=null) {

                admobBanner = new AdView(context);

                admobBanner.setAdSize(utils.getAdSize(context,activityRef));
                admobBanner.setAdUnitId(getString(R.string.uconnutNaomi));

                adContainer.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();

                adContainer.addView(admobBanner);
                admobBanner.loadAd(builder.build());

                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        adContainer.removeView(admobBanner);
                        analytics.logEvent(context,"Admob", "Banner", "Error: "+adError);
                        incrementAdAttempts();
                        loadFacebookNative();}

                    @Override
                    public void onAdClicked() {analytics.logEvent(context,"Admob", "Banner", "Click");}

                    @Override
                    public void onAdClosed() {analytics.logEvent(context,"Admob", "Banner", "Closed");}

                    @Override
                    public void onAdLoaded() {}

                    @Override
                    public void onAdOpened() {}
                });

            }else{loadFacebookNative();}
        }else{loadWebBanner();}
    }

    /**
     * Queues the chapter on the shared engine, starting at row verseIndex, so a chapter that was
     * stopped resumes where it left off. The header and its one-second pause are queued only when
     * verseIndex is 0. Each row then queues an optional label with 900 ms of silence and its text
     * with 800 ms of silence. Nothing is spoken while search is active or the engine is not ready;
     * a toast is shown instead.
     */
    private void speakChapter(Cursor cursorChapter) {
        if(analytics != null) {
            analytics.logEvent(context, "Chapter", "TTS", bookName+" "+chapterNumber);
        }

        if(ttsReady && !searchActive){
            try {
                if(ttsRef != null && ttsRef.get() != null) {

                    // The verse texts carry the "Chapter" id, which onDone counts to advance
                    // verseIndex; the pauses carry "Silence".
                    HashMap<String, String> params = utteranceParams("Chapter");
                    HashMap<String, String> paramsHeader = utteranceParams(HEADER_TEXT);
                    HashMap<String, String> paramsSilence = utteranceParams("Silence");

                    if (utils.shouldShowTtsHint(context)) {
                        utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.mluimemLaime)), "SHORT", 4);
                    }
                    soundIcon.setColorFilter(getResources().getColor(R.color.cdhujiRevel));

                    // QUEUE_ADD appends behind anything already queued, so a new request does not
                    // interrupt audio that is still playing.
                    if (verseIndex == 0) {
                        ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, paramsHeader);
                        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);
                    }
                    if (cursorChapter != null && !cursorChapter.isClosed()) {

                        // cursorCount is stored for onDone, which resets verseIndex when it
                        // reaches this count.
                        cursorCount = cursorChapter.getCount();
                        // If verseIndex is past the last row, moveToPosition fails and only the
                        // header, when queued, is spoken.
                        if (cursorChapter.moveToPosition(verseIndex)) {

                            do {
                                String verseNumber = cursorChapter.getString(cursorChapter.getColumnIndexOrThrow("numero"));
                                // The label is looked up by book index, chapter and the verse
                                // number parsed from "numero". An empty or null label is skipped
                                // along with its pause.
                                String verseNumText = db.getVerseLabel(bookIndex, chapterNumber, Integer.parseInt(verseNumber));
                                if (verseNumText != null && !verseNumText.equals("")) {
                                    ttsRef.get().speak(verseNumText, TextToSpeech.QUEUE_ADD, null);
                                    ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
                                }

                                String verseText = cursorChapter.getString(cursorChapter.getColumnIndexOrThrow("texto"));
                                if (verseText != null && !verseText.equals("")) {
                                    ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, params);
                                    ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, paramsSilence);
                                }
                            } while (cursorChapter.moveToNext());
                        }
                    }
                }
            }catch (Resources.NotFoundException exc){}
        }else{
            Toast.makeText(activityRef, getResources().getStringArray(R.array.zgalaadVoyag)[0],Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the parameter map for the older speak and playSilence overloads. The only entry is
     * the utterance id that the progress listener receives.
     */
    private HashMap<String, String> utteranceParams(String utterance) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterance);
        return params;
    }

    /**
     * Returns a VerseAdapter with no cursor, row layout autre_seigneu and the paired columns and
     * views. The three flags are captured as finals, which is why toggleOption must build a new
     * adapter to change them. getView lets the parent bind the row and then adjusts its styling,
     * extra texts and buttons.
     */
    public VerseAdapter createAdapter(final boolean showCom, final boolean showNot, final boolean showNu) {

        return new VerseAdapter(context, R.layout.autre_seigneu, null, columnNames, viewIds, 2) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Kept in a field so other handlers can reach the adapter's cursor. The mark and
                // bis columns below are read from it at its current row.
                currentCursor = getCursor();
                View v = super.getView(position, convertView, parent);

                viewHolder = (VerseAdapter.ViewHolder) v.getTag();
                final TextView textname    = viewHolder.verseText;
                final TextView textnumber  = viewHolder.verseNumber;
                TextView textcomment= viewHolder.noteText;
                TextView textnote= viewHolder.headingText;
                TextView txt_strong= viewHolder.strong;
                ImageView menuButton= viewHolder.menuButton;
                ImageView shareButton= viewHolder.shareButton;

                // The parent binds the raw verse string, and it is then rendered again as HTML.
                final String vers = String.valueOf(textname.getText());
                textname.setText(Html.fromHtml(vers));
                menuButton.setColorFilter(context.getResources().getColor(R.color.rpublierMastu));
                shareButton.setColorFilter(context.getResources().getColor(R.color.ohdyzfEcrivi));

                // A mark of "0" means unmarked; any other value is a color number. A bis of "1"
                // sets the verse in italics.
                final String verMark   = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String verBis   = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                // The verse number is parsed from the bound number text and keys the database
                // lookups for this row.
                int currentVerse = Integer.parseInt(textnumber.getText().toString());
                final int verseId = (int) verseAdapter.getItemId(position);

                // Each of the three optional texts is controlled by a string resource holding "1"
                // or "0". The label is hidden when the resource is off or the database has no
                // entry.
                if(context.getResources().getString(R.string.vrevintLaveugl).equals("1")) {
                    String theNumber = db.getVerseLabel(bookIndex,chapterNumber,currentVerse);
                    if(theNumber!=null) {
                        txt_strong.setVisibility(View.VISIBLE);
                        txt_strong.setText(theNumber);
                    }else{txt_strong.setVisibility(View.GONE);}
                }else{txt_strong.setVisibility(View.GONE);}

                if(context.getResources().getString(R.string.rjosiaImagine).equals("1") && showCom){
                    textcomment.setMovementMethod(ClickableMovementMethod.getInstance());
                    final String theComment = db.getComment(bookIndex,chapterNumber,currentVerse);
                    // Comments need the resource flag, the flag captured when the adapter was
                    // built and the current showComments field.
                    if (theComment != null && showComments) {
                        textcomment.setVisibility(View.VISIBLE);
                        String commentTxt = theComment;
                        textcomment.setText(Html.fromHtml(commentTxt));
                    } else {
                        textcomment.setVisibility(View.GONE);
                    }
                }else{
                    textcomment.setVisibility(View.GONE);
                }
                if(context.getResources().getString(R.string.jihvmsZkuni).equals("1") && showNot){
                    final String theNote = db.getHeading(bookIndex,chapterNumber,currentVerse);
                    if (theNote != null && showNotes) {
                        textnote.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown. For example "Title|extra"
                        // becomes "Title".
                        String noteTxt = theNote.split("\\|")[0];
                        textnote.setText(noteTxt);
                    }else{
                        textnote.setVisibility(View.GONE);
                    }
                }else{
                    textnote.setVisibility(View.GONE);
                }

                // When opened from the daily verse, the unmarked row matching highlightedVerse
                // gets inverted colors: accent background, background-colored text and the
                // selected text color on the number, menu button and label.
                if(dailyFlag == 1 && currentVerse == highlightedVerse && verMark.equals("0")){
                    v.setBackgroundColor(accentColor);
                    textname.setTextColor(backgroundColor);
                    textnumber.setTextColor(selectedTextColor);
                    menuButton.setColorFilter(selectedTextColor);
                    txt_strong.setTextColor(selectedTextColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.scirconcTirza));

                }else {

                    v.setBackgroundColor(backgroundColor);
                    textname.setTextColor(verseTextColor);
                    textnumber.setTextColor(accentColor);
                    menuButton.setColorFilter(accentColor);
                    txt_strong.setTextColor(noteTextColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.ohdyzfEcrivi));

                    int verseMark = Integer.parseInt(verMark);
                    if(!verMark.equals("0")) {
                         // A marked row takes the color that utils.colorNameAt gives for its
                         // number. In night mode (modType 2) the number, label and buttons switch
                         // to contrasting colors.
                         v.setBackgroundColor(utils.resolveColor(context, utils.colorNameAt(verseMark)));
                        if (modType == 2) {
                            txt_strong.setTextColor(context.getResources().getColor(R.color.uryfetSabeen));
                            shareButton.setColorFilter(context.getResources().getColor(R.color.cdhujiRevel));
                            menuButton.setColorFilter(context.getResources().getColor(R.color.uryfetSabeen));
                            textnumber.setTextColor(context.getResources().getColor(R.color.uryfetSabeen));
                        }
                    }else {
                        // An unmarked highlighted verse outside daily mode gets its own highlight
                        // color; other rows get the plain background.
                        v.setBackgroundColor(currentVerse == highlightedVerse ? getResources().getColor(R.color.jintegrYpvic) : backgroundColor);
                    }
                }

                if(verBis.equals("1")){
                    textname.setTypeface(null, Typeface.ITALIC);
                }else {
                    textname.setTypeface(null, Typeface.NORMAL);
                }

                // Hidden numbers keep a 10 dp invisible slot, so verse text stays aligned.
                if(!showNumbers && !showNu) {
                    textnumber.setWidth(utils.dpToPx(context, 10));
                    textnumber.setVisibility(View.INVISIBLE);
                }

                // Tapping a heading opens the note modal for this verse id. noteOpened lets
                // onDestroy close the modal.
                textnote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NoteModal noteModal = NoteModal.xretirerRendu;
                        noteModal.show(context,verseId, 0);
                        noteOpened=true;
                    }
                });

                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openContextMenu(v);
                    }
                });

                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the share text in the "FB" format and posts it as a quote with a
                        // store link whose referrer names this package.
                        String theText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(currentVerse), vers);

                        analytics.logEvent(context,"Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(theText)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+"&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+ getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(LinteDasie.this);
                        shareDialog.show(content);
                    }
                });

                return v;
            }
        };
    }

    /**
     * Hides the loading overlay and moves the cursor to its first row before handing it to the
     * adapter. A null or closed cursor leaves the adapter as it was.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()){
            cursor.moveToFirst();
            verseAdapter.swapCursor(cursor);
        }
    }

    /**
     * Queues one verse: a header of book, chapter and verse number with one second of silence, an
     * optional label with 900 ms of silence, then the verse text under the "Verse" id. onDone then
     * resets the icon and verseIndex. Falls through to the error toast when the engine is not
     * ready, search is active or the engine is gone. A missing resource ends it silently.
     */
    public void speakVerse(final String verseText, final String verNumber) {

        if(ttsReady && !searchActive){
            if(ttsRef != null && ttsRef.get() != null) {
                try {
                    HashMap<String, String> params = utteranceParams("Verse");
                    HashMap<String, String> paramsHeader = utteranceParams(HEADER_TEXT);
                    HashMap<String, String> paramsSilence = utteranceParams("Silence");

                    if (utils.shouldShowTtsHint(context)) {
                        utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.mluimemLaime)), "SHORT", 4);
                    }
                    soundIcon.setColorFilter(getResources().getColor(R.color.cdhujiRevel));

                    ttsRef.get().speak(bookName + " " + chapterNumber + " " + verNumber, TextToSpeech.QUEUE_ADD, paramsHeader);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, paramsSilence);

                    String verseNumText = db.getVerseLabel(bookIndex, chapterNumber, Integer.parseInt(verNumber));
                    if (verseNumText != null && !verseNumText.equals("")) {
                        ttsRef.get().speak(verseNumText, TextToSpeech.QUEUE_ADD, null);
                        ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, paramsSilence);
                    }
                    ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, params);
                    return;
                }catch (Resources.NotFoundException exc){
                    return;
                }
            }
        }
        Toast.makeText(activityRef, getResources().getStringArray(R.array.zgalaadVoyag)[0],Toast.LENGTH_LONG).show();
    }

    /**
     * The action-bar up arrow behaves like the back button, including the exit-dialog counter.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Stores the tapped verse's id, list position, previous background color, number and text in
     * preferences, then opens the color bottom sheet. The sheet's buttons call jsauvaMichal, which
     * reads these values back, so the keys written here must match the keys read there.
     */
    public void showColorSheet(final String verseId, final int pos, final int backColor,final String verNumber,final String verText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor prefsEdit = prefs.edit();
                prefsEdit.putString("ver_id_color", verseId);
                prefsEdit.putInt("ver_position_color", pos);
                prefsEdit.putInt("ver_prior_color", backColor);
                prefsEdit.putString("taudedaPortiber", verNumber);
                prefsEdit.putString("ver_text", verText);
                prefsEdit.apply();

                // Devices on API 21 and above get one sheet layout and older devices another.
                View contentView = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                        getLayoutInflater().inflate(R.layout.baptis_fleuv, null) :
                        getLayoutInflater().inflate(R.layout.dispe_josep, null);

                colorSheet = new BottomSheetDialog(LinteDasie.this);
                colorSheet.setContentView(contentView);

                // The sheet is shown only while the activity is not finishing. It stays in
                // colorSheet so lifecycle methods can dismiss it.
                if(activityRef !=null && !activityRef.isFinishing()) {
                    colorSheet.show();
                }
            }
        });
    }

    @Override
    public synchronized boolean onQueryTextChange(String newText) {
        // The empty view shows only when the filter leaves no row, and searchActive is set before the
        // branch so speech stays blocked while filtering. Empty text clears the filter, ends search
        // mode and reloads the chapter.
        emptyView.setVisibility(View.GONE);
        searchActive = true;
        if (newText != null && newText.equals("")) {
            // Filtering with an empty string runs the provider with no constraint, which returns
            // the adapter's current cursor.
            verseAdapter.getFilter().filter("");
            searchActive = false;
            LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);
        } else {
            // Filter.filter runs the query provider on a worker thread and reports the row count
            // back on the main thread.
            verseAdapter.getFilter().filter(newText, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        return true;
    }

    /**
     * The open color sheet, if any. It is set back to null wherever it is dismissed, so a non-null
     * value means a sheet is showing.
     */
    private AppCompatDialog colorSheet;

    // Handles the buttons of the verse color sheet
    public void jsauvaMichal(View view){
        if(colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet=null;
        }

        // The selection saved by showColorSheet is read back with fallbacks: verse id and number
        // "1", empty text, position 0 and the plain background color.
        final String verseId = prefs.getString("ver_id_color", "1");
        final String verseNum = prefs.getString("taudedaPortiber", "1");
        final String theverseText = prefs.getString("ver_text","");

        int position = prefs.getInt("ver_position_color",0);
        int verseBackColor = prefs.getInt("ver_prior_color",backgroundColor);
        // The row is found by its list position so its background can be animated without a
        // reload.
        View rowView = utils.getViewByPosition(position, verseList);

        String theText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNum, theverseText);
        String color = null;
        int viewId = view.getId();
        // Each color button maps to the color name used by utils.keyFor to store the mark and by
        // utils.resolveColor to draw it. The other buttons run an action directly and leave color
        // null.
        if (viewId == R.id.gray) {
            color = "lmarieeRemplis";
        } else if (viewId == R.id.blue) {
            color = "cnuqueCour";
        } else if (viewId == R.id.pink) {
            color = "ijeunessDonnere";
        } else if (viewId == R.id.skyblue) {
            color = "noffreTendue";
        } else if (viewId == R.id.marineblue) {
            color = "qaimeriIssue";
        } else if (viewId == R.id.yellow) {
            color = "imaladErrent";
        } else if (viewId == R.id.orange) {
            color = "fhagaritFurent";
        } else if (viewId == R.id.violet) {
            color = "usatisfHamat";
        } else if (viewId == R.id.green) {
            color = "zjerusEnvoy";
        } else if (viewId == R.id.brown) {
            color = "gtravailTrebuch";
        } else if (viewId == R.id.akeirMouru || viewId == R.id.txt_favorites) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Bottom menu", "Favorites");
            }
            // toggleFavorite returns true when the verse became a favorite, which selects the
            // snackbar message.
            if (db.toggleFavorite(verseId)) {
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
            } else {
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
            }
        } else if (viewId == R.id.qwigcyPietine || viewId == R.id.txt_note) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Bottom menu", "Notes");
            }
            NoteModal noteModal = NoteModal.xretirerRendu;
            noteModal.show(context,Integer.parseInt(verseId), 0);
            noteOpened=true;
        } else if (viewId == R.id.qpluiePwanz || viewId == R.id.txt_copy) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboardCopy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardCopy != null) {
                // Copies the bare verse text, whereas the share branch below sends the "Other"
                // formatted text.
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), theverseText);
                clipboardCopy.setPrimaryClip(clip);
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
            }
        } else if (viewId == R.id.edecapitMappell || viewId == R.id.kentierAhitho) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Share");
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai));
            share.putExtra(Intent.EXTRA_TEXT, theText);
            share.setType("text/plain");

            startActivity(Intent.createChooser(share, getResources().getString(R.string.mnotreCriaie)));
        } else if (viewId == R.id.hdencenLetern || viewId == R.id.txt_img) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Share as img");
            }
            utils.shareAsImage(context,"Verse",chapterCount,theverseText,bookName,verseNum,chapterNumber,bookId, utils.shareOptions(context));
        } else if (viewId == R.id.zsagemPeuvent) {
            if(colorSheet!=null) {
                colorSheet.dismiss();
                colorSheet.cancel();
                colorSheet=null;
            }
        }

        // A color was picked: save the mark, then animate to the new color or back on failure
        if (color != null) {
            // The mark is stored as the key that utils.keyFor gives for the chosen color name,
            // with dailyFlag passed to the animation.
            if (db.setMark(verseId, utils.keyFor(color))) {
                utils.animateBackground(context, rowView, verseBackColor, utils.resolveColor(context, color), 300, dailyFlag);

                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.rvigilaVeulent)), "SHORT", 3);
            } else {
                utils.animateBackground(context, rowView, utils.resolveColor(context, color), verseBackColor, 300, dailyFlag);
            }
        }

        view.setSelected(true);
        // Every button ends with a reload, so rows redraw from the database even when nothing
        // changed.
        LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);
    }

    /**
     * Queries the parser singleton's content Uri with the chapter number passed in the selection
     * slot and the book id in the sort-order slot. The provider receives both as strings and must
     * read them from those positions.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle data) {
        Uri baseUri;
        AffirmDamna bibleParser = AffirmDamna.getInstance();
        baseUri = bibleParser.contentUri;
        return new CursorLoader(context, baseUri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Returning false leaves submit to SearchView's default handling; filtering already happens as
     * the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String newText) {return false;}

    /**
     * Releases speech first so audio does not continue after leaving. backCount is static and
     * counts back presses across screens; from 10 on, an exit dialog replaces the normal back. A
     * screen opened from the "Remember" source also opens CouverMonte with the book before going
     * back.
     */
    @Override
    public void onBackPressed() {
        releaseTts();
        ViergesIndecel.backCount++;
        if(launchSource != null && launchSource.equals("Remember")){
            Intent intentBib = new Intent(this, CouverMonte.class);
            intentBib.putExtra("Book", bookId);
            intentBib.putExtra("BookName", bookName);
            intentBib.putExtra("uapprendElisee", "Remember");
            startActivity(intentBib);
        }

        if (ViergesIndecel.backCount >= 10){
            exitDialog = new Dialog(this,R.style.betionMorte);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout alertLayout = (LinearLayout) inflater.inflate(R.layout.loffrir_biens, null);
            Button no = alertLayout.findViewById(R.id.no);
            Button more = alertLayout.findViewById(R.id.more);
            Button yes = alertLayout.findViewById(R.id.yes);
            // The close button only dismisses the dialog. backCount stays at 10 or more, so the
            // next back press shows the dialog again.
            alertLayout.findViewById(R.id.zsagemPeuvent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.setContentView(alertLayout);
            if (activityRef !=null && !activityRef.isFinishing()) {
                exitDialog.show();
            }

            // Yes resets the counter, marks the app not visible and finishes every activity in the
            // task.
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ViergesIndecel.backCount = 0;
                    ViergesIndecel.appVisible = false;
                    utils.setAppRunning(getApplicationContext(),false);
                    finishAffinity();
                }
            });

            // More resets the counter, opens the address from a string resource in a viewer and
            // finishes the task.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    exitDialog.cancel();
                    ViergesIndecel.backCount = 0;

                    analytics.logEvent(context,"Exit menu", "Button", "More");
                    Intent browse = new Intent(Intent.ACTION_VIEW);
                    browse.setData(Uri.parse(getString(R.string.vespritsSeratel)));
                    startActivity(browse);
                    utils.setAppRunning(getApplicationContext(),false);
                    finishAffinity();
                }
            });

            // No resets the counter and performs the normal back step.
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViergesIndecel.backCount = 0;
                    exitDialog.dismiss();
                    LinteDasie.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the next onResume as a configuration change so it shows no interstitial.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configChanged=true;
    }

    /**
     * Runs the long-press menu action for the row in info.targetView. The verse id comes from
     * info.id, and number, text, comment and heading are read from that row's views. The three
     * share texts differ only in the format key passed to utils.buildShareText ("FB", "Other",
     * "WA").
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int listPosition = info.position;
        currentCursor = verseAdapter.getCursor();
        if(currentCursor.getCount()==0 || currentCursor==null) {
           return super.onContextItemSelected(item);
        }

        LinearLayout verseListItem = (LinearLayout) info.targetView;

        VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) verseListItem.getTag();
        final TextView number = viewHolder.verseNumber;
        final TextView text = viewHolder.verseText;
        final TextView textcom = viewHolder.noteText;
        final TextView textnot = viewHolder.headingText;

        final String verseId = String.valueOf(info.id);
        final String verseNum = String.valueOf(number.getText());
        final String theverseText = String.valueOf(text.getText());
        final String comText = String.valueOf(textcom.getText());
        final String noteText = String.valueOf(textnot.getText());

        final String fbText = utils.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNum, theverseText);

        final String shareText = utils.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNum, theverseText);

        final String whatsText = utils.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNum, theverseText);

        int itemId = item.getItemId();
        if (itemId == R.id.fav) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Favorites");
            }
            if (db.toggleFavorite(verseId)) {
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.hlibreFortif)), "SHORT", 1);
            } else {
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.kditelleChien)), "SHORT", 1);
            }
            // Reloads so the row shows the favorite change.
            LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);
            return true;
        }

        if (itemId == R.id.mark) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Mark");
            }
            // The row's current background is passed on so the color sheet and the clear animation
            // start from the shown color.
            ColorDrawable cd = (ColorDrawable) verseListItem.getBackground();
            final int backColor = cd.getColor();
            String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
            // An unmarked verse opens the color sheet. A marked one is cleared to 0 and animates
            // back to the plain background.
            if (verseMark.equals("0")) {
                showColorSheet(verseId,listPosition,backColor,verseNum, theverseText);
            } else {
                db.setMark(verseId,0);
                utils.animateBackground(context, verseListItem, backColor, backgroundColor, 300, 0);
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.gassujetVenus)), "SHORT", 3);
            }
            // The reload also runs when the sheet was only just opened; jsauvaMichal reloads again
            // after a color is chosen.
            LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);
            return true;
        }

        if (itemId == R.id.share_as_img) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Share with img");
            }
            utils.shareAsImage(context,"Verse",chapterCount,theverseText,bookName,verseNum,chapterNumber,bookId, utils.shareOptions(context));
            return true;
        }

        if (itemId == R.id.listen) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Listen");
            }
            // Listen works as a toggle: stop if speaking, speak now if the engine is ready,
            // otherwise build the engine with state 2 so it reads this verse after init.
            if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
            } else if(ttsReady){
                speakVerse(theverseText,verseNum);
            } else{
                startSpeech(2,theverseText,verseNum);
            }
            return true;
        }

        if (itemId == R.id.note) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Notes");
            }
            NoteModal noteModal = NoteModal.xretirerRendu;
            noteModal.show(context,Integer.parseInt(verseId), 0);
            noteOpened=true;
            return true;
        }

        // Item 7777 is added at runtime by onCreateContextMenu when the row shows a heading, and
        // copies that heading text.
        if (itemId == 7777) {
            ClipboardManager clipboardCopyNot = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardCopyNot != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                clipboardCopyNot.setPrimaryClip(clip);
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
            }
            return true;
        }

        if (itemId == R.id.whats) {
            // The send intent targets that one package and is sent only when utils reports it
            // installed. If no activity takes it, the exception is ignored.
            if (utils.isWhatsappInstalled(context)) {
                try {
                    if(analytics != null) {
                        analytics.logEvent(context,"Chapter", "Menu", "Whatsapp");
                    }
                    Intent whatsAppIntent = new Intent();
                    whatsAppIntent.setAction(Intent.ACTION_SEND);
                    whatsAppIntent.setPackage("com.whatsapp");
                    whatsAppIntent.putExtra(Intent.EXTRA_TEXT, whatsText);
                    whatsAppIntent.setType("text/plain");
                    startActivity(whatsAppIntent);
                } catch (ActivityNotFoundException ignored) {}
            }
            return true;
        }

        if (itemId == R.id.share) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Share");
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.xsolenneTirerai)); // subject
            share.putExtra(Intent.EXTRA_TEXT, shareText); // body
            share.setType("text/plain");

            startActivity(Intent.createChooser(share, getResources().getString(R.string.mnotreCriaie)));
            return true;
        }

        if (itemId == R.id.face) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Facebook");
            }
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setQuote(fbText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();

            ShareDialog shareDialog = new ShareDialog(this);
            shareDialog.show(content);
            return true;
        }

        if (itemId == R.id.copy) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboardCopy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardCopy != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareText);
                clipboardCopy.setPrimaryClip(clip);
                utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
            }
            return true;
        }

        if (itemId == R.id.copycom) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Menu", "Copy commentary");
            }
            // Nothing is copied when the row shows no comment.
            if (!comText.equals("")) {
                ClipboardManager clipboardCopyCommentary = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardCopyCommentary != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comText);
                    clipboardCopyCommentary.setPrimaryClip(clip);
                    utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.qeloigPermets)), "SHORT", 0);
                }
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Builds the screen: reads preferences and intent extras, starts the chapter loader, builds
     * the adapter and wires buttons, swipes, item clicks and the filter. The loader starts before
     * the adapter is built; it relies on the cursor arriving later through onLoadFinished.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sappro_fenetr);

        int current_orientation=getResources().getConfiguration().orientation;
        // The orientation is kept in a static field across screens. The first screen records it,
        // and a later screen opening in another orientation sets configChanged so onResume shows
        // no interstitial.
        if(ViergesIndecel.orientation==0){
            ViergesIndecel.orientation=current_orientation;
        }else{
            if(ViergesIndecel.orientation!=current_orientation){
                configChanged=true;
                ViergesIndecel.orientation=current_orientation;
            }
        }

        activityRef =this;
        ActionBar ab = getSupportActionBar();

        utils.setupWindow(context,getWindow());

        // The ad SDK is initialized only when ads are enabled and a network is available.
        if(ViergesIndecel.admobEnabled && utils.isNetworkAvailable(context)) {
            utils.initAds(context.getApplicationContext());
            utils.prepareAds(context.getApplicationContext());
        }

        rootView = findViewById(android.R.id.content);
        bottomBar = findViewById(R.id.ecompletChaines);
        adContainer = findViewById(R.id.cbaignApparu);
        emptyView = findViewById(android.R.id.empty);

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // The title is a custom view, so titleView exists only when the support action bar
            // exists.
            @SuppressLint("InflateParams") View v = inflater.inflate(R.layout.jugem_attendu, null);
            titleView = v.findViewById(R.id.gglorifiRouge);
            ab.setCustomView(v);
            ab.setDisplayShowCustomEnabled(true);
        }

        // Defaults for font size and book total come from integer strings in resources.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.xbeniraSecrete)));
        bookTotal = prefs.getInt("bookTotal",Integer.parseInt(context.getString(R.string.book_total)));
        showComments = prefs.getBoolean("showComments",true);
        showNotes = prefs.getBoolean("showNotes",true);
        showNumbers = prefs.getBoolean("showNumbers",true);
        boolean noBanner = prefs.getBoolean("noBanner",false);
        modType = prefs.getInt("modType",1);
        isPurchased = prefs.getBoolean("isPurchased",false);
        ViergesIndecel.pageViews++;
        ViergesIndecel.verseFormat = prefs.getString("splafonPardess", "DEFAULT");

        if(analytics != null) {
            analytics.logScreen(this,"Verses");
        }

        LinearLayout myContent = findViewById(R.id.contenido);
        // Load banners
        if(utils.isNetworkAvailable(context) && !noBanner && !isPurchased){
            switch(utils.getBannerType(this)) {
                case 0:
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        myContent.setPadding(0,0,0,0);
                    }
                    break;
                case 1:
                    loadFacebookNative();
                    break;
                case 2:
                    loadAdmobNative();
                    break;
                case 3:
                    loadWebBanner();
                    break;
                case 4:
                    loadAdmobBanner();
                    break;
            }
        }

        if(noBanner || isPurchased){
            if(adContainer!=null) {
                adContainer.setVisibility(View.GONE);
                myContent.setPadding(0,0,0,0);
            }
        }

        // Resolved once. getView, the mark animations and the mark-title check in
        // onCreateContextMenu compare against these values.
        backgroundColor = getResources().getColor(R.color.jwmkedDrvna);
        verseTextColor = getResources().getColor(R.color.cdhujiRevel);
        accentColor = getResources().getColor(R.color.rpublierMastu);
        selectedTextColor = getResources().getColor(R.color.uryfetSabeen);
        noteTextColor = getResources().getColor(R.color.vqrzpeIdola);

        // Applies the saved night mode, with 1 as the default when none is saved.
        AppCompatDelegate.setDefaultNightMode(modType);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bookId = extras.getInt("Book");
            chapterNumber = extras.getInt("Chap");
            highlightedVerse = extras.getInt("Ver");
            chapterCount = extras.getInt("ChapQuant");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");
            launchSource = extras.getString("uapprendElisee");

            // Screens opened from the daily or reminder sources set a global flag for other
            // screens to read.
            if(launchSource !=null && (launchSource.equals("Daily") || launchSource.equals("Remember"))){
                ViergesIndecel.openedFromReminder =true;
            }
            // A daily-verse launch records this chapter as the last one read for the book, records
            // the book, and cancels the notification with id 3010.
            if(dailyFlag==1) {
                SharedPreferences.Editor prefsEd = prefs.edit();
                prefsEd.putString("last"+bookName, String.valueOf(chapterNumber));
                prefsEd.putInt("lastBook", bookId);
                prefsEd.apply();

                //Cancel notification
                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if(nm !=null){
                    nm.cancel(3010);
                }
            }
        }

        verseList = findViewById(android.R.id.list);
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.kivksuMettr);

        // A full-screen overlay with a spinner is added on top of the content while the chapter
        // loads; onLoadFinished hides it.
        loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.jwmkedDrvna));
        ProgressBar spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) );
        spinner.setIndeterminate(true);
        verseList.setEmptyView(spinner);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(spinner, layoutParams);

        rootView.addView(loadingLayout);

        // forceLoad starts the query right away instead of waiting for the loader to start by
        // itself.
        LoaderManager.getInstance(activityRef).initLoader(LOAD_CHAPTER, null, this).forceLoad();

        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        bookIndex = db.getBookIndex(bookId);

        verseList.setAdapter(verseAdapter = createAdapter(showComments,showNotes,showNumbers));

        // Verse numbers start at 1 and list positions at 0, so verse 5 scrolls to position 4. The
        // scroll is posted so it runs after the list has laid out.
        if (highlightedVerse != 0) {
            verseList.post(new Runnable() {
                public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(highlightedVerse - 1, 0, 120);
                        verseList.setSelection(highlightedVerse - 1);
                    }catch (Exception ignored){}
                }
            });
        }

        ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LinteDasie.this, RessuscMilieu.class);
                startActivity(i);
            }
        });

        ImageView btnPrev = findViewById(R.id.prev);
        ImageView btnNext = findViewById(R.id.next);

        // Prev is greyed only at chapter 1 of book 1, and next only at the last chapter of book
        // bookTotal, which defaults to the number of books.
        if(bookId==1 && chapterNumber==1){
            btnPrev.setColorFilter(getResources().getColor(R.color.rbrsvqSacrif));
        }else{
            btnPrev.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        }
        if(bookId==bookTotal && chapterNumber == chapterCount){
            btnNext.setColorFilter(getResources().getColor(R.color.rbrsvqSacrif));
        }else{
            btnNext.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        }

        // Both arrows call navigateChapter even when greyed; navigateChapter ignores moves past
        // either end.
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("prev");
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateChapter("next");
            }
        });

        soundIcon = findViewById(R.id.sound);
        soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        // The same three-way toggle as the Listen menu item, but for the whole chapter: stop,
        // speak now, or init with state 1 and then speak.
        soundIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()){
                    ttsRef.get().stop();
                    soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                }else if(ttsReady){
                    speakChapter(verseAdapter.getCursor());
                }else{
                    startSpeech(1,"","");
                }
            }
        });

        commentsIcon = findViewById(R.id.comments);
        // When the comments resource is "0" the icon is hidden and gets no click handler.
        if(getResources().getString(R.string.rjosiaImagine).equals("0")){
            commentsIcon.setVisibility(View.GONE);
        } else {
            commentsIcon.setColorFilter(showComments ? getResources().getColor(R.color.rpublierMastu) : getResources().getColor(R.color.ypeuxRecomm));
            commentsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(1);
                }
            });
        }

        notesIcon = findViewById(R.id.notes);
        if(getResources().getString(R.string.jihvmsZkuni).equals("0")){
            notesIcon.setVisibility(View.GONE);
        } else {
            notesIcon.setColorFilter(showNotes ? getResources().getColor(R.color.rpublierMastu) : getResources().getColor(R.color.ypeuxRecomm));
            notesIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleOption(2);
                }
            });
        }

        numbersIcon = findViewById(R.id.numbers);
        numbersIcon.setColorFilter(showNumbers ? getResources().getColor(R.color.rpublierMastu) : getResources().getColor(R.color.ypeuxRecomm));
        numbersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOption(3);
            }
        });

        ImageView txtSize = findViewById(R.id.text);
        txtSize.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        txtSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logEvent(context,"Chapter", "Click", "Font");
                TextSizeModal myTextSize = TextSizeModal.xretirerRendu;
                myTextSize.show(context,highlightedVerse,bookId,chapterNumber,chapterCount,bookName,dailyFlag);
                // textSizeOpened lets onStop and onDestroy close the modal.
                textSizeOpened=true;
            }
        });

        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(verseList);

        // A tap does the same mark toggle as the context menu's mark item, except that dailyFlag
        // is passed to the clear animation.
        verseList.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

                currentCursor = (Cursor) verseAdapter.getItem(position);
                if(currentCursor != null) {

                    VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) view.getTag();
                    final String verseText = String.valueOf(viewHolder.verseText.getText());
                    final String verseNum = String.valueOf(viewHolder.verseNumber.getText());
                    final String verseId = String.valueOf(id);

                    final String verseMark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

                    ColorDrawable cd = (ColorDrawable) view.getBackground();
                    int backColor = cd.getColor();

                    if (verseMark.equals("0")) {
                        showColorSheet(verseId, position,backColor,verseNum, verseText);
                    } else {
                        db.setMark(verseId,0);
                        utils.animateBackground(context, view, backColor, backgroundColor, 300, dailyFlag);
                        utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(R.string.gassujetVenus)), "SHORT", 3);
                    }
                    view.setSelected(true);
                    LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, LinteDasie.this);
                }
            }
        });

        // An empty constraint returns the adapter's current cursor. A single character returns the
        // whole chapter, so one typed letter does not narrow the list. Two or more characters run
        // db.searchVerses within this book and chapter. Example: "a" shows every verse and "am"
        // shows only the matches.
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {

            public Cursor runQuery(CharSequence constraint) {

                if ((constraint == null) || (constraint.length() == 0)) {
                    return verseAdapter.getCursor();
                }

                if (constraint.length() > 1){
                    return db.searchVerses(bookId,chapterNumber,constraint.toString());
                }else{
                    return db.getVerses(bookId,chapterNumber);
                }
            }

        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChaptersModal newFragment = ChaptersModal.xretirerRendu;
                newFragment.show(context,bookId,chapterCount,bookName);
                chapterOpened=true;
            }
        });

        // Swiping up hides the bottom bar and swiping down shows it; left goes to the next chapter
        // and right to the previous one.
        verseList.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onSwipeTop() {bottomBar.setVisibility(View.GONE);}
            public void onSwipeLeft() {navigateChapter("next");}
            public void onSwipeRight() {navigateChapter("prev");}
            public void onSwipeBottom() {bottomBar.setVisibility(View.VISIBLE);}
        });
    }

    /**
     * Adjusts the long-press menu for the pressed row. It hides copy-comment when comments are
     * disabled or the row shows none, and turns on the notes entries when the row shows a heading.
     * It hides the share item whose package is not installed, retitles favorite for existing
     * favorites, and titles mark by whether the row background equals the plain background.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.defaut_haisj, menu);

        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsappItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentItem = menu.findItem(R.id.copycom);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout verseListItem = (LinearLayout) info.targetView;
        VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) verseListItem.getTag();
        final TextView comText = viewHolder.noteText;
        final TextView noteText = viewHolder.headingText;

        String commentText = String.valueOf(comText.getText());
        String verseId = String.valueOf(info.id);
        String comNotes = String.valueOf(noteText.getText());

        if(getResources().getString(R.string.rjosiaImagine).equals("0")) {
            copyCommentItem.setVisible(false);
        }

        // A comment that is empty or equal to the copied-confirmation text counts as no comment.
        if(commentText.equals("") || commentText.contentEquals(context.getResources().getText(R.string.qeloigPermets))){
            copyCommentItem.setVisible(false);
        }

        if(getResources().getString(R.string.jihvmsZkuni).equals("0")) {
            noteItem.setVisible(false);
        } else {
            // A non-empty heading that differs from the rtoimemMachine text retitles the note item
            // and adds item 7777 at order 9 to copy the heading.
            if(!comNotes.equals("") && !comNotes.contentEquals(context.getResources().getText(R.string.rtoimemMachine))) {
                noteItem.setTitle(getResources().getText(R.string.hsemeberDerais));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.hmarqueSoien));
            }
        }

        whatsappItem.setVisible(utils.isWhatsappInstalled(context));

        if (db.isFavorite(verseId)) {
            favItem.setTitle(getResources().getText(R.string.xlinjurNavez));
        }

        ColorDrawable cd = (ColorDrawable) verseListItem.getBackground();
        int backColor = cd.getColor();
        // A row still showing the plain background is treated as unmarked. Highlight colors from
        // getView therefore count as marked for this title.
        markItem.setTitle((backColor == backgroundColor) ? getResources().getText(R.string.ysecrierDetruir) : getResources().getText(R.string.aintegriOffra));
    }

    /**
     * Inflates both menu resources, connects the search view to this activity's query callbacks
     * and sets the toggle titles from the current flags. The menu is kept in optionsMenu so
     * toggleOption can retitle items later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.dechir_dedan, menu);
        inflater.inflate(R.menu.entend_etince, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.pmaledicLimpos);
        final SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // The hint names the current book and chapter, since search is limited to this chapter.
        searchView.setQueryHint(getResources().getString(R.string.fferasFassen)+" "+bookName+" "+chapterNumber+"...");
        if (searchManager != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        MenuItem actionMenuComments = menu.findItem(R.id.comen);
        MenuItem actionMenuNotes= menu.findItem(R.id.note);
        MenuItem actionMenuNumbers = menu.findItem(R.id.numbers);
        MenuItem actionMenuNight = menu.findItem(R.id.menu_night);

        if(showComments){
            actionMenuComments.setTitle(getResources().getString(R.string.aainsijSuivi));
        }
        if(showNotes){
            actionMenuNotes.setTitle(getResources().getString(R.string.ulaquellDouze));
        }
        if(showNumbers){
            actionMenuNumbers.setTitle(getResources().getString(R.string.vgasvuConfi));
        }
        if(modType == 2){
            actionMenuNight.setTitle(getResources().getString(R.string.gallianHucwi));
        }

        // Expanding search sets searchActive, which blocks speech, and greys the sound icon.
        // Collapsing clears it, hides the empty view and restores the icon color.
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                analytics.logEvent(context,"Chapter", "Click", "Search");
                searchActive = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.ypeuxRecomm));
                return true;
            }
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchActive = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
                return true;
            }
        });

        optionsMenu = menu;
        return true;
    }

    /**
     * Releases speech, destroys each ad object that was created and detaches the adapter and its
     * cursor. It cancels the pending snackbar, dismisses open dialogs and closes any modal whose
     * opened flag is set. appVisible is cleared before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        releaseTts();

        if(facebookBannerAd != null){
            facebookBannerAd.destroy();
        }
        if(admobNativeAd != null){
            admobNativeAd.destroy();
        }
        if(admobBanner != null){
            admobBanner.destroy();
        }
        if(webBanner != null){
            webBanner.destroy();
        }
        if(adContainer !=null) {
            adContainer.removeAllViews();
        }
        viewHolder=null;

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (handler != null) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }

        if(exitDialog!=null) {
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if(myProgress!=null) {
            myProgress.dismiss();
            myProgress.cancel();
        }

        if(colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet=null;
        }

        if(noteOpened){
            NoteModal noteModal = NoteModal.xretirerRendu;
            noteModal.close();
        }
        if(chapterOpened){
            ChaptersModal bibleChaps = ChaptersModal.xretirerRendu;
            bibleChaps.close();
        }

        if(textSizeOpened){
            TextSizeModal myTextSize = TextSizeModal.xretirerRendu;
            myTextSize.close();
        }
        ViergesIndecel.appVisible = false;
        super.onDestroy();
    }

    /**
     * The new intent replaces the old one and counts as a configuration change, so onResume skips
     * the interstitial. The source extra is read as an int here. Bundle.getInt returns 0 for a
     * missing key or a value of another type, such as the strings onCreate reads, and then nothing
     * happens.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        configChanged = true;

        Bundle extras = intent.getExtras();
        if (extras != null) {
            // A non-zero value reloads the chapter using the current bookId and chapterNumber,
            // since no other extra is read here. It then shows one of two messages, chosen by
            // whether the value is 1, after 300 ms.
            int fromRandom = extras.getInt("uapprendElisee");
            if(fromRandom!=0) {
                LoaderManager.getInstance(activityRef).restartLoader(LOAD_CHAPTER, null, this);
                final int msg = fromRandom == 1 ? R.string.vmelchLoppr : R.string.ztribuPermi;
                handler.postDelayed(pendingRunnable = new Runnable() {
                    public void run() {
                        utils.showSnackbar(context,rootView,String.valueOf(getResources().getText(msg)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Dispatches the top menu. Navigation items start other screens, the listen item runs the same
     * three-way toggle as the sound icon, and toggles go through toggleOption. Unknown items are
     * passed to the superclass, and every handled item returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        int itemId = item.getItemId();
        if (itemId == R.id.init) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Home");
            }
            intent = new Intent(this, RessuscMilieu.class);
            startActivity(intent);
        } else if (itemId == R.id.favorites) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Favorites");
            }
            intent = new Intent(this, InutiLoublie.class);
            startActivity(intent);
        } else if (itemId == R.id.notes) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Notes");
            }
            intent = new Intent(this, CommaProfane.class);
            startActivity(intent);
        } else if (itemId == R.id.highlighted) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Highlighted");
            }
            intent = new Intent(this, GouvernCondu.class);
            startActivity(intent);
        } else if (itemId == R.id.chapters) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Chap modal");
            }
            ChaptersModal newFragment = ChaptersModal.xretirerRendu;
            newFragment.show(context,bookId,chapterCount,bookName);
            chapterOpened=true;
        } else if (itemId == R.id.listen) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Listen");
            }
            if(ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()){
                ttsRef.get().stop();
                soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
            }else{
                if(ttsReady){
                    speakChapter(verseAdapter.getCursor());
                }else{
                    startSpeech(1,"","");
                }
            }
        } else if (itemId == R.id.comen) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Show comments");
            }
            toggleOption(1);
        } else if (itemId == R.id.note) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Show notes");
            }
            toggleOption(2);
        } else if (itemId == R.id.numbers) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Show numbers");
            }
            toggleOption(3);
        } else if (itemId == R.id.menu_daily) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Daily");
            }
            // The saved daily verse is a list read by index: 0 chapter count, 1 text, 2 book id, 3
            // book name, 4 verse number, 5 chapter, 7 background. Index 6 is not read here, and an
            // empty list does nothing.
            ArrayList<String> dailyText = utils.getSavedList(context,"dailyVerse");
            if(dailyText.size()>0) {
                int dailyChapterCount = Integer.parseInt(dailyText.get(0));
                String dailyVerseText = dailyText.get(1);
                int dailyBookId = Integer.parseInt(dailyText.get(2));
                String dailyBookName = dailyText.get(3);
                String dailyVerseNumber = dailyText.get(4);
                int dailyChapter = Integer.parseInt(dailyText.get(5));
                int dailyBackground = Integer.parseInt(dailyText.get(7));

                utils.showDailyVerse(context,"Verse",dailyChapterCount,dailyVerseText,dailyBookName,dailyVerseNumber,dailyChapter,dailyBookId,dailyBackground);
            }
        } else if (itemId == R.id.menu_random) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Random");
            }
            intent = new Intent(this, InfamLiniq.class);
            intent.putExtra("uapprendElisee", "Random");
            startActivity(intent);
        } else if (itemId == R.id.text_size) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Text size");
            }
            TextSizeModal myTextSize = TextSizeModal.xretirerRendu;
            myTextSize.show(context,highlightedVerse,bookId,chapterNumber,chapterCount,bookName,dailyFlag);
            textSizeOpened=true;
        } else if (itemId == R.id.menu_ads) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Remove ads");
            }
            intent = new Intent(this, JurereServion.class);
            startActivity(intent);
        } else if (itemId == R.id.menu_night) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Night");
            }
            // Cycles the mode: 2 becomes 1, 1 becomes 2, and any other value becomes 1. Example: a
            // saved 1 switches to 2, is stored, and the screen is recreated.
            if(modType==2){
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            }else if(modType==1){
                AppCompatDelegate.setDefaultNightMode(2);
                modType = 2;
            }else{
                AppCompatDelegate.setDefaultNightMode(1);
                modType = 1;
            }
            prefs.edit().putInt("modType", modType).apply();

            // Speech is released before recreate so the engine does not outlive this instance.
            if (activityRef !=null && !activityRef.isFinishing()) {
                releaseTts();
                activityRef.recreate();
            }
        } else if (itemId == R.id.menu_settings) {
            if(analytics != null) {
                analytics.logEvent(context,"Chapter", "Top Menu", "Settings");
            }
            intent = new Intent(this, ZebadTourm.class);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Leaving the screen marks the app hidden, restores the sound icon and pauses the web and
     * standard banners. It also closes the chapters modal, cancels the pending snackbar and
     * dismisses the color sheet. Speech is not stopped here but in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();

        ViergesIndecel.appVisible = false;
        if(utteranceListener!=null){
            utteranceListener=null;
        }
        if(soundIcon!=null){
            soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        }
        if(utils.isNetworkAvailable(this)) {
            if (webBanner != null) {
                webBanner.onPause();
            }
        }
        if(chapterOpened){
            ChaptersModal bibleChaps = ChaptersModal.xretirerRendu;
            bibleChaps.close();
        }
        if(admobBanner != null){
            admobBanner.pause();
        }
        if(handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }

        if(colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet=null;
        }
    }

    /**
     * Returning from another screen counts as a configuration change, so the following onResume
     * shows no interstitial.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        configChanged=true;
    }

    /**
     * Applies the font scale, resumes the banners and dismisses a leftover color sheet. It asks
     * utils for an interstitial on a first resume with a known source other than "After", "Daily"
     * or "Remember", when the app is not purchased.
     */
    @Override
    public void onResume() {
        super.onResume();

        ViergesIndecel.appVisible = true;
        // The scale is built as text and parsed. fontSize 2 gives "1.2f", which is 1.2, and
        // fontSize 15 gives "1.15f", which is 1.15; Float.parseFloat accepts the trailing f.
        String newTextSize = "1."+fontSize+"f";
        utils.applyFontScale(this, getResources().getConfiguration(),Float.parseFloat(newTextSize));

        if(admobBanner != null){
            admobBanner.resume();
        }

        if(utils.isNetworkAvailable(this)){
            if(webBanner != null){
                webBanner.onResume();
            }
        }

        if(colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet=null;
        }

        // configChanged is set by a configuration change, a restart, a new intent or a different
        // orientation in onCreate, so the interstitial is asked for only on a screen's first plain
        // resume.
        if(launchSource!=null && !configChanged && !launchSource.equals("After")
                && !launchSource.equals("Daily") && !launchSource.equals("Remember")) {
            if (!isPurchased) {
                utils.showInterstitial(context,activityRef);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech but keeps the engine ready, marks the app hidden and restores the sound icon.
     * The text size modal is closed after super.onStop.
     */
    @Override
    protected void onStop(){
        stopSpeech();
        ViergesIndecel.appVisible = false;
        if(utteranceListener!=null){
            utteranceListener=null;
        }
        if(soundIcon!=null){
            soundIcon.setColorFilter(getResources().getColor(R.color.rpublierMastu));
        }
        super.onStop();
        if(textSizeOpened){
            TextSizeModal myTextSize = TextSizeModal.xretirerRendu;
            myTextSize.close();
        }
    }

    /**
     * Detaches the cursor from the adapter and closes it, since the loader's data is being
     * released.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            final Cursor old = verseAdapter.swapCursor(null);
            if(old!=null){old.close();}
        }
    }

    /**
     * Opens the next or previous chapter as a new instance of this activity and records it as the
     * last chapter read for its book. The current screen is finished only when it came from the
     * daily verse; otherwise it stays in the back stack. Moves past the first chapter of book 1 or
     * the last chapter of book bookTotal start nothing.
     */
    public void navigateChapter(String direction){
        if(colorSheet!=null) {
            colorSheet.dismiss();
            colorSheet.cancel();
            colorSheet=null;
        }

        Intent intent;
        switch(direction){
            case "next":
                stopSpeech();
                // Within a book the next chapter reuses the book's chapter count. At the last
                // chapter the next book opens at chapter 1, with its name and chapter count read
                // from the database.
                if(chapterNumber!=chapterCount){
                    SharedPreferences.Editor prefsEd = prefs.edit();
                    prefsEd.putString("last"+bookName, String.valueOf(chapterNumber+1));
                    prefsEd.apply();

                    intent = new Intent(this,LinteDasie.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber+1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName",bookName);
                    intent.putExtra("uapprendElisee", "Verse");
                    if(dailyFlag!=0){finish();}
                    startActivity(intent);
                    overridePendingTransition(R.anim.legyp_appart,R.anim.deserti_genti);
                }else{
                    int nextBook = bookId+1;
                    if(nextBook<=bookTotal){
                        String theBook     = db.getBookName(nextBook);
                        int bookChapters   = db.getChapterCount(nextBook);

                        SharedPreferences.Editor prefsEd = prefs.edit();
                        prefsEd.putString("last"+theBook, String.valueOf(1));
                        prefsEd.apply();

                        intent = new Intent(this,LinteDasie.class);
                        intent.putExtra("Book", nextBook);
                        intent.putExtra("Chap", 1);
                        intent.putExtra("ChapQuant", bookChapters);
                        intent.putExtra("BookName",theBook);
                        intent.putExtra("uapprendElisee", "Verse");
                        if(dailyFlag!=0){finish();}
                        startActivity(intent);
                        overridePendingTransition(R.anim.legyp_appart,R.anim.deserti_genti);
                    }
                }
                break;
            case "prev":
                stopSpeech();
                // Going back from chapter 1 opens the previous book at its last chapter. For
                // example, from book 3 chapter 1, a book 2 with 25 chapters opens with "Chap" 25
                // and "ChapQuant" 25.
                if (chapterNumber != 1){
                    SharedPreferences.Editor prefsEd = prefs.edit();
                    prefsEd.putString("last"+bookName, String.valueOf(chapterNumber-1));
                    prefsEd.apply();

                    intent = new Intent(this,LinteDasie.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", chapterNumber-1);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName",bookName);
                    intent.putExtra("uapprendElisee", "Verse");
                    if(dailyFlag!=0){finish();}
                    startActivity(intent);
                }else{
                    int prevBook = bookId-1;
                    // Book 1, chapter 1 has no previous chapter, so the method returns before the
                    // transition animation.
                    if(prevBook==0){
                        return;
                    }
                    String theBook     = db.getBookName(prevBook);
                    int bookChapters   = db.getChapterCount(prevBook);

                    SharedPreferences.Editor prefsEd = prefs.edit();
                    prefsEd.putString("last"+theBook, String.valueOf(bookChapters));
                    prefsEd.apply();

                    intent = new Intent(this,LinteDasie.class);
                    intent.putExtra("Book", prevBook);
                    intent.putExtra("Chap",bookChapters);
                    intent.putExtra("ChapQuant", bookChapters);
                    intent.putExtra("BookName",theBook);
                    intent.putExtra("uapprendElisee", "Verse");
                    if(dailyFlag!=0){finish();}
                    startActivity(intent);
                }
                // Runs for both previous-chapter branches, after the new screen has been started.
                overridePendingTransition(R.anim.israe_donne,R.anim.herita_disrae);
                break;
            default:
                break;
        }
    }
}
