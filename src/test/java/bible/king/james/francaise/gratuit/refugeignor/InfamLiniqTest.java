/*
 * Exercises the verse screen InfamLiniq under Robolectric: opening it from the home menu's random
 * and daily items, refreshing it, tapping it to open a chapter, and sharing it. The helpers start
 * screens, read text views and click menu items, and each one idles the main looper so posted work
 * has finished before anything is asserted. The daily test writes a JSON array into
 * BiblePreferences before it picks the menu item. The share test registers a fake ACTION_SEND
 * activity so the package manager has a target to resolve.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;
import java.util.function.Predicate;

import bible.king.james.francaise.gratuit.LaunchTest;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.ViergesIndecel;
import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;

@RunWith(RobolectricTestRunner.class)
public class InfamLiniqTest {

    /**
     * Runs five rounds of idling the main looper and running UI tasks, delayed ones included, so
     * work that posts more work also finishes before the caller asserts.
     */
    static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    static InfamLiniq open(Intent intent) {
        // setup() runs create, start, postCreate and resume; visible() attaches the window so
        // later clicks and findViewById act on laid-out views.
        InfamLiniq screen = Robolectric.buildActivity(InfamLiniq.class, intent).setup().visible().get();
        idle();
        return screen;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the intent the click started, or null if it started none; getNextStartedActivity
     * also removes that intent from the shadow's queue, so each call sees only the next one.
     */
    static Intent menu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Taps refresh, at most 50 times, while the title stays as same accepts; gives the last title. */
    static String refreshWhile(InfamLiniq screen, Predicate<String> same) {
        String title = text(screen, R.id.okohatLeparg);
        // The cap of 50 taps ends the loop when the title never leaves the predicate, so the
        // caller's later assertion fails instead of the test hanging.
        for (int i = 0; i < 50 && same.test(title); i++) {
            screen.findViewById(R.id.vhumainsEmousse).performClick();
            title = text(screen, R.id.okohatLeparg);
        }
        return title;
    }

    @Test
    public void randomVerseRefreshesAndOpensItsChapter() {
        RessuscMilieu home = LaunchTest.launch();
        InfamLiniq screen = open(menu(home, R.id.menu_random));
        String title = text(screen, R.id.okohatLeparg);
        // The title must read "Book chapter:verse" and come from one of these three books.
        assertTrue(title.matches("(Genèse|Psaumes|Jean) \\d+:\\d+"));
        assertTrue(text(screen, R.id.tdescentBrise).startsWith("\""));
        assertNotNull(screen.findViewById(R.id.iracheConste).getBackground());

        // Refresh until the verse comes from another book, then open it: the chapter count is that book's
        String book = title.substring(0, title.lastIndexOf(' '));
        // For "Psaumes 23:1", cutting at the last space gives "Psaumes", so the loop keeps tapping
        // refresh until the title starts with another book.
        title = refreshWhile(screen, t -> t.startsWith(book));
        assertFalse(title.startsWith(book));
        screen.findViewById(R.id.okohatLeparg).performClick();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(LinteDasie.class.getName(), chapter.getComponent().getClassName());
        // Rebuilds "Book c:v" from the BookName, Chap and Ver extras, so the chapter intent must
        // point at exactly the verse that was on screen.
        assertEquals(title, chapter.getStringExtra("BookName") + " " + chapter.getIntExtra("Chap", 0) + ":" + chapter.getIntExtra("Ver", 0));
        assertEquals(AffirmDamna.getInstance().getChapterCount(chapter.getIntExtra("Book", 0)), chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Random", chapter.getStringExtra("uapprendElisee"));

        screen.findViewById(R.id.bcompasMeneren).performClick();
        assertEquals(RessuscMilieu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // A screen started without extras picks at random too, and still does once recreated
        screen = Robolectric.buildActivity(InfamLiniq.class, new Intent(home, InfamLiniq.class)).setup().recreate().get();
        idle();
        String first = text(screen, R.id.okohatLeparg);
        // A title different from the first, reached within 50 taps, shows that the rebuilt screen
        // still picks at random.
        assertNotEquals(first, refreshWhile(screen, first::equals));
    }

    @Test
    public void dailyMenusShowSavedVerseAndBackClosesIt() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        // With no saved daily verse the home menu falls back to the random screen
        assertEquals("Random", menu(home, R.id.menu_daily).getStringExtra("uapprendElisee"));

        // The array is written with commit() so it is stored before the menu reads it; the screen
        // later shows the second entry quoted and "Jean 3:2" as its title.
        home.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE).edit().putString("dailyVerse",
                new JSONArray(Arrays.asList("21", "Une ligne de test pour le verset du jour.", "43", "Jean", "2", "3",
                        "2026-01-01", "4")).toString()).commit();
        Intent daily = menu(home, R.id.menu_daily);
        // The same daily item on the book grid CouverMonte and on the reader LinteDasie must send
        // the same extras as the home menu does; comparing Bundle.toString() checks keys and
        // values in one step.
        Intent fromBook = menu(Robolectric.buildActivity(CouverMonte.class, new Intent(home, CouverMonte.class)
                .putExtra("Book", 43).putExtra("BookName", "Jean").putExtra("uapprendElisee", "Main")).setup().get(), R.id.menu_daily);
        Intent fromChapter = menu(Robolectric.buildActivity(LinteDasie.class, new Intent(home, LinteDasie.class)
                .putExtra("Book", 43).putExtra("Chap", 3).putExtra("ChapQuant", 21).putExtra("BookName", "Jean")).setup().get(), R.id.menu_daily);
        for (Intent intent : new Intent[]{fromBook, fromChapter}) {
            assertEquals(daily.getExtras().toString(), intent.getExtras().toString());
        }

        InfamLiniq screen = open(daily);
        assertEquals("\"Une ligne de test pour le verset du jour.\"", text(screen, R.id.tdescentBrise));
        assertEquals("Jean 3:2", text(screen, R.id.okohatLeparg));
        assertEquals(screen.getString(R.string.glenferAvons), text(screen, R.id.aenfanSouill));
        // fromDaily is a static flag that is set while the daily screen is open and cleared by the
        // back press at the end of this test.
        assertTrue(ViergesIndecel.fromDaily);
        // Tapping aenfanSouill, labelled glenferAvons, must leave the saved daily verse in place
        // rather than pick a new one.
        screen.findViewById(R.id.aenfanSouill).performClick();
        assertEquals("Jean 3:2", text(screen, R.id.okohatLeparg));

        screen.findViewById(R.id.tdescentBrise).performClick();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, chapter.getIntExtra("Chap", 0));
        assertEquals(2, chapter.getIntExtra("Ver", 0));
        // Daily=1 tells the reader that the chapter was opened from the daily verse.
        assertEquals(1, chapter.getIntExtra("Daily", 0));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertFalse(ViergesIndecel.fromDaily);
    }

    @Test
    public void shareSendsPictureAndTextAsRequestCodesSay() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        InfamLiniq screen = open(menu(home, R.id.menu_random));
        // Registers an activity for com.whatsapp with an ACTION_SEND filter for any data type, so
        // resolving a share finds that package.
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Share");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

        screen.findViewById(R.id.rtoimeDomina).performClick();
        // The started activity is a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(text(screen, R.id.okohatLeparg) + "\n"));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        // The stream URI's last segment names a file in the cache directory; a length above zero
        // shows the picture was written before it was shared.
        assertTrue(new File(screen.getCacheDir(), picture.getLastPathSegment()).length() > 0);

        // Permission answers: 14 shares to WhatsApp (denied too), 12 to every app
        String[] storage = {"android.permission.WRITE_EXTERNAL_STORAGE"};
        // -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(14, storage, new int[]{-1});
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        screen.onRequestPermissionsResult(12, storage, new int[]{0});
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // With no package set, the send intent is not tied to one app, so the chooser lists every
        // app.
        assertNull(share.getPackage());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
