/*
 * Drives RessuscMilieu through launches from the launcher activity and checks what a user sees and
 * triggers there. The tests cover the book tabs (by tap and by swipe, with the tab saved across
 * launches), the prompts chosen by run count, the notification permission request, the night-mode
 * toggle, the exit dialog, and the destination of every menu item. They share the
 * "BiblePreferences" store and counters that persist between launches in one test, so the order of
 * launches inside a test matters.
 */
package bible.king.james.francaise.gratuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;

import androidx.appcompat.app.AppCompatDelegate;

import bible.king.james.francaise.gratuit.refugeignor.CommaProfane;
import bible.king.james.francaise.gratuit.refugeignor.CouverMonte;
import bible.king.james.francaise.gratuit.refugeignor.GouvernCondu;
import bible.king.james.francaise.gratuit.refugeignor.InfamLiniq;
import bible.king.james.francaise.gratuit.refugeignor.InutiLoublie;
import bible.king.james.francaise.gratuit.refugeignor.JurereServion;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;
import util.AppUtils;

/** The home screen as a user meets it after a start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The preference file the app reads and writes, opened from the application so it survives
     * across launches.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /** Runs the main looper while the loaders' background threads finish. */
    private static void idle() throws InterruptedException {
        // About 20 rounds of 10 ms each, about 200 ms in total, running both immediate and delayed
        // main-thread tasks after every pause.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    /**
     * Sends a down, a move at the midpoint and an up within 40 ms at y near 60; fromX greater than
     * toX is a leftward swipe.
     */
    private static void swipe(GridView grid, float fromX, float toX) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 60, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 62, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 64, 0));
        idle();
    }

    @Test
    public void tabsSwitchOnTapAndSwipeAndBookTapOpensItsChapters() throws Exception {
        // The notification permission is granted up front here;
        // runCountPromptsAndNotificationRequest checks the request instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        RessuscMilieu home = LaunchTest.launch();
        idle();
        GridView grid = home.findViewById(R.id.vdormaitResea);
        home.findViewById(R.id.ncependSolomon).performClick();
        idle();
        // Tapping ncependSolomon shows 39 books and stores that tab's id under "lastTab".
        assertEquals(39, grid.getAdapter().getCount());
        assertEquals("ncependSolomon", prefs().getString("lastTab", ""));

        // A left swipe from the 39-book tab moves to the 27-book tab, epestilPretre.
        swipe(grid, 300, 20);
        assertEquals(27, grid.getAdapter().getCount());
        assertEquals("epestilPretre", prefs().getString("lastTab", ""));
        swipe(grid, 20, 300);
        swipe(grid, 20, 300);
        // Two right swipes go 27 to 39 to 66.
        assertEquals(66, grid.getAdapter().getCount());
        swipe(grid, 20, 300);
        // One more right swipe from 66 wraps back to 27, so the tabs form a cycle.
        assertEquals(27, grid.getAdapter().getCount());
        // Tab changes, by tap or by swipe, start no activity.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // The saved tab comes back on the next start; a book tap opens it by its id.
        home = LaunchTest.launch();
        idle();
        grid = home.findViewById(R.id.vdormaitResea);
        // The new launch restores the 27-book tab from "lastTab".
        assertEquals(27, grid.getAdapter().getCount());
        // Clicks the first cell, passing the adapter's item id just as a real tap would.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CouverMonte.class.getName(), open.getComponent().getClassName());
        // The first book of that tab has id 40, which is sent as "Book" and also stored as
        // "lastBook".
        assertEquals(40, open.getIntExtra("Book", 0));
        // The name sent is the text shown in the cell, not a separate lookup.
        assertEquals(((TextView) grid.getChildAt(0).findViewById(R.id.qlangueOuverte)).getText(),
                open.getStringExtra("BookName"));
        assertEquals("Main", open.getStringExtra("uapprendElisee"));
        assertEquals(40, prefs().getInt("lastBook", 0));
    }

    /**
     * Reads the message text of the shared rate/play dialog layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.util_rate_message)).getText().toString();
    }

    @Test
    public void runCountPromptsAndNotificationRequest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Starts from one recorded run, so this launch is the second; apply() updates the
        // in-memory preferences at once.
        prefs().edit().putInt("numRun", 1).apply();
        RessuscMilieu home = LaunchTest.launch();
        assertEquals(2, prefs().getInt("numRun", 0));
        assertFalse(AppUtils.INSTANCE.needsRefresh(app));
        // On the second run the rate prompt is shown.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(app.getString(R.string.util_rate_message), message(rate));
        // "Never" stores 1 under "rateMeTool".
        rate.findViewById(R.id.util_rate_never).performClick();
        assertEquals(1, prefs().getInt("rateMeTool", 0));
        // The launch also asks for the notification permission, with request code 20.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(20, shadowOf(home).getLastRequestedPermission().requestCode);
        assertEquals(1.2f, home.getResources().getConfiguration().fontScale, 0.001f);

        LaunchTest.launch();
        // The third run shows the play prompt instead.
        assertEquals(app.getString(R.string.util_play_message), message(ShadowDialog.getLatestDialog()));
        // Snapshot of the dialog count, used to prove the next launches add no dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        LaunchTest.launch();
        prefs().edit().putInt("numRun", 8).apply();
        // A jump from 8 to 9 runs still brings no prompt, as the count check below confirms.
        LaunchTest.launch();
        assertEquals(9, prefs().getInt("numRun", 0));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Only a start from the launcher counts; the title always offers the play prompt.
        home = Robolectric.buildActivity(RessuscMilieu.class).setup().get();
        assertEquals(9, prefs().getInt("numRun", 0));
        // Tapping the title shows the play prompt whatever the run count is.
        home.findViewById(R.id.gglorifiRouge).performClick();
        assertEquals(app.getString(R.string.util_play_message), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void nightToggleIsSavedAndRecreatesWithoutCountingARun() throws Exception {
        // Earlier tests leave their activities alive; AppCompat would recreate them too.
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        RessuscMilieu home = LaunchTest.launch();
        int runs = prefs().getInt("numRun", 0);
        // The toggle recreates the activity, so the old instance must be destroyed.
        shadowOf(home).clickMenuItem(R.id.menu_night);
        idle();
        assertTrue(home.isDestroyed());
        // "modType" 2 goes with MODE_NIGHT_YES and 1 with MODE_NIGHT_NO, as the two halves of this
        // test show.
        assertEquals(2, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A recreation does not count as a run.
        assertEquals(runs, prefs().getInt("numRun", 0));

        home = LaunchTest.launch();
        shadowOf(home).clickMenuItem(R.id.menu_night);
        idle();
        assertEquals(1, prefs().getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void exitDialogButtons() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        // Back opens the exit dialog instead of leaving.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        home.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // zsagemPeuvent also closes the dialog without finishing the activity.
        exit.findViewById(R.id.zsagemPeuvent).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        // "More" opens the vespritsSeratel address and finishes the activity.
        assertEquals(home.getString(R.string.vespritsSeratel), shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
        // AppUtils also records that the app should finish.
        assertTrue(AppUtils.INSTANCE.shouldFinish(home));

        // A new start from the launcher runs again; yes closes it.
        home = LaunchTest.launch();
        assertFalse(home.isFinishing());
        // The launch marks the app visible again after the earlier finish.
        assertTrue(ViergesIndecel.appVisible);
        home.onBackPressed();
        // "Yes" finishes the activity and records the same finish flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertTrue(AppUtils.INSTANCE.shouldFinish(home));
    }

    @Test
    public void menuItemsOpenTheirScreens() throws Exception {
        RessuscMilieu home = LaunchTest.launch();
        Context app = RuntimeEnvironment.getApplication();
        // Each pair holds a menu id and its expected destination: an activity class name, a data
        // URI, or the type of the intent wrapped in a chooser.
        Object[][] routes = {
                {R.id.menu_fav, InutiLoublie.class.getName()},
                {R.id.menu_notes, CommaProfane.class.getName()},
                {R.id.menu_high, GouvernCondu.class.getName()},
                {R.id.menu_daily, InfamLiniq.class.getName()},
                {R.id.menu_random, InfamLiniq.class.getName()},
                {R.id.menu_settings, ZebadTourm.class.getName()},
                {R.id.menu_ads, JurereServion.class.getName()},
                {R.id.menu_rateus, "market://details?id=" + app.getPackageName()},
                {R.id.menu_more, app.getString(R.string.vespritsSeratel)},
                {R.id.menu_store, app.getString(R.string.util_store_url)},
                {R.id.menu_video, app.getString(R.string.util_video_url)},
                {R.id.menu_feedback, "message/rfc822"},
                {R.id.menu_share, "text/plain"},
        };
        for (Object[] route : routes) {
            // clickMenuItem returns false for an id the menu does not handle, which fails here.
            assertTrue(shadowOf(home).clickMenuItem((Integer) route[0]));
            Intent started = shadowOf(home).getNextStartedActivity();
            // Explicit intents are matched by class, view intents by data, and chooser intents by
            // the EXTRA_INTENT they wrap.
            String where = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getDataString()
                    : ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getType();
            assertEquals(route[1], where);
        }

        // With a saved daily verse, Daily shows it instead of a random one.
        AppUtils.INSTANCE.showDailyVerse(home, "Test", 50, "Au commencement", "Genèse", "3", 1, 1, 2);
        // Drops the screen that showDailyVerse started, so the next intent read comes from the
        // menu.
        shadowOf(home).getNextStartedActivity();
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent daily = shadowOf(home).getNextStartedActivity();
        assertEquals("Daily", daily.getStringExtra("uapprendElisee"));
        assertEquals(3, daily.getIntExtra("v_number", 0));
        assertEquals(1, daily.getIntExtra("c_number", 0));
        assertEquals(2, daily.getIntExtra("imgBg", 0));
    }
}
