/*
 * Starts the app the way the launcher does and checks its first screen, and it provides launch()
 * to the other tests. launch() registers the content provider, follows the launcher activity to
 * RessuscMilieu, shows it, and then runs the main looper in rounds while the book loader works on
 * its own thread. The test lists every visible text and draws the screen into a PNG file with
 * native graphics.
 */
package bible.king.james.francaise.gratuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;

/** Starts the app from the manifest's launcher activity and prints what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    /** Opens RessuscMilieu the way the launcher does and waits for its loader. */
    public static RessuscMilieu launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The provider must be registered under this authority before any activity queries it.
        Robolectric.setupContentProvider(AffirmDamna.class, "bible.king.james.francaise.gratuit.provider");
        // The launch intent comes from the manifest, so this step fails if the launcher entry
        // changes.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity start = Robolectric.buildActivity(LauncherActivity.class, launcher).setup().get();
        // The launcher activity only forwards to RessuscMilieu; its next started intent is reused
        // to build it.
        Intent home = Shadows.shadowOf(start).getNextStartedActivity();
        assertEquals(RessuscMilieu.class.getName(), home.getComponent().getClassName());
        // visible() attaches the window, which isShown in texts and drawing both need.
        RessuscMilieu activity = Robolectric.buildActivity(RessuscMilieu.class, home).setup().visible().get();
        // The book loader queries on its own thread: give it time between looper runs.
        for (int i = 0; i < 20; i++) {
            // 10 ms pause per round; 20 rounds give about 200 ms.
            LockSupport.parkNanos(10_000_000);
            ShadowLooper.idleMainLooper();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        return activity;
    }

    /**
     * Walks the view tree depth first, adding the text of each TextView that is shown and not
     * empty, in tree order.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void launcherOpensHomeWithBooksFromTheDataFile() throws Exception {
        RessuscMilieu activity = launch();
        GridView grid = activity.findViewById(R.id.vdormaitResea);
        // A first launch, with no saved tab, lists all 66 books.
        assertEquals(66, grid.getAdapter().getCount());
        View root = activity.getWindow().getDecorView();
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        System.out.println("First screen shows: " + shown);
        assertTrue(shown.contains("Genèse"));

        // Lays the decor view out at exactly 480 by 800 pixels, so drawing has real sizes to work
        // with.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so "target" must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen-home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
