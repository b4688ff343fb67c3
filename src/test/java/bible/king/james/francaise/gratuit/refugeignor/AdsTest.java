/*
 * Checks which ads the screens ask for and where a chain of failing ad requests ends. The reader,
 * the random-verse screen and the chapter grid are opened with the intents their callers send.
 * Failed ad loads are read back from the "Analytics" log, and the URL loaded into the ad WebView
 * is checked. Ads must fail in a fixed order and end at a banner page on the local loopback
 * server. When "isPurchased" or "noBanner" is set, or when there is no network, no ad may be
 * requested.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The three ad kinds in the order they fail within one round of the chain.
     */
    private static final String CYCLE = "Facebook Native, Admob Native, Admob Banner";

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The screens read from this provider, so it is registered before each test.
        Robolectric.setupContentProvider(AffirmDamna.class, "bible.king.james.francaise.gratuit.provider");
    }

    /** Each failing provider counts one step; after six the chain ends at the local web banner. */
    @Test
    public void adChainsEndAtTheWebBanner() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Installs a package entry under this name, so the ad code sees it as present on the
        // device.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // The banner page is the base address from mwcbndRegner, then "a/", then the package name,
        // then ".banner.html".
        String banner = app.getString(R.string.mwcbndRegner) + "a/" + app.getPackageName() + ".banner.html";
        assertTrue(banner.startsWith("http://127.0.0.1:"));

        Activity reader = open(LinteDasie.class, chapterIntent());
        assertEquals(banner, shadowOf((WebView) reader.findViewById(R.id.ssouffrAction)).getLastLoadedUrl());
        // The reader first tries an interstitial, then two rounds of the three kinds (six
        // failures), and only then loads the web banner.
        assertEquals("[Admob Interstitial, " + CYCLE + ", " + CYCLE + "]", adErrors().toString());

        ShadowLog.clear();
        Intent random = new Intent(app, InfamLiniq.class).putExtra("uapprendElisee", "Random");
        Activity verse = open(InfamLiniq.class, random);
        assertEquals(banner, shadowOf((WebView) verse.findViewById(R.id.ssouffrAction)).getLastLoadedUrl());
        // The random-verse screen asks for no interstitial, only the two rounds before its banner.
        assertEquals("[" + CYCLE + ", " + CYCLE + "]", adErrors().toString());

        // The title tap of the chapter grid asks for an interstitial, which fails here.
        ShadowLog.clear();
        CouverMonte grid = (CouverMonte) open(CouverMonte.class, bookIntent());
        // The title button is taken from the action bar's custom view, where CouverMonte places
        // it.
        grid.getSupportActionBar().getCustomView().findViewById(R.id.gglorifiRouge).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("[Admob Interstitial]", adErrors().toString());
    }

    /** "isPurchased" or "noBanner": no ad is asked for and the ad space is hidden; offline, none either. */
    @Test
    public void noAdsWhenPurchasedOrTurnedOff() {
        for (String key : new String[]{"isPurchased", "noBanner"}) {
            // Clearing first means each round has only the one flag set.
            app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().clear().putBoolean(key, true).commit();
            ShadowLog.clear();
            Activity reader = open(LinteDasie.class, chapterIntent());
            View container = reader.findViewById(R.id.cbaignApparu);
            // The ad container is hidden, not just left empty.
            assertEquals(View.GONE, container.getVisibility());
            assertNull(shadowOf((WebView) reader.findViewById(R.id.ssouffrAction)).getLastLoadedUrl());
            Activity verse = open(InfamLiniq.class, new Intent(app, InfamLiniq.class).putExtra("uapprendElisee", "Random"));
            assertNull(shadowOf((WebView) verse.findViewById(R.id.ssouffrAction)).getLastLoadedUrl());
            CouverMonte grid = (CouverMonte) open(CouverMonte.class, bookIntent());
            grid.getSupportActionBar().getCustomView().findViewById(R.id.gglorifiRouge).performClick();
            ShadowLooper.idleMainLooper();
            // The key is the failure message, so the report names the flag that still let an ad
            // through.
            assertEquals(key, "[]", adErrors().toString());
        }

        // Robolectric reports a connected network by default; without one no ad is asked for either.
        app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().clear().commit();
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ShadowLog.clear();
        Activity reader = open(LinteDasie.class, chapterIntent());
        assertNull(shadowOf((WebView) reader.findViewById(R.id.ssouffrAction)).getLastLoadedUrl());
        assertEquals("[]", adErrors().toString());
    }

    /** The intent CouverMonte sends for chapter 1 of Genesis. */
    private Intent chapterIntent() {
        return new Intent(app, LinteDasie.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 50).putExtra("BookName", "Genèse").putExtra("uapprendElisee", "Chap");
    }

    /** The intent RessuscMilieu sends for a book tap. */
    private Intent bookIntent() {
        return new Intent(app, CouverMonte.class).putExtra("Book", 1).putExtra("BookName", "Genèse")
                .putExtra("uapprendElisee", "Main");
    }

    private static Activity open(Class<? extends Activity> screen, Intent intent) {
        // Shows the screen and then runs the main looper 20 times so chained ad callbacks can
        // finish.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    /** The ad kinds whose load failed, in order, from the analytics log. */
    private static List<String> adErrors() {
        // A log line "event X / Y / Error…" becomes "X Y"; lines that do not have exactly three
        // parts, or whose third part does not start with "Error", are skipped.
        List<String> kinds = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            String[] parts = item.msg.split(" / ");
            if (parts.length == 3 && parts[2].startsWith("Error")) {
                kinds.add(parts[0].substring("event ".length()) + " " + parts[1]);
            }
        }
        return kinds;
    }
}
