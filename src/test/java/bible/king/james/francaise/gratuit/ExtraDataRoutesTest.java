/*
 * Checks how RessuscMilieu acts on the "ExtraData" preference, the route that a notification
 * leaves behind. For each known route value, a fresh RessuscMilieu must start exactly one matching
 * screen and then set the value to "" so the route is used only once. A pause and resume
 * afterwards must start nothing. The Daily route also has to carry the verse fields stored under
 * "dailyVerse", and the Random route must open a screen that fills its own title. An unknown value
 * must start nothing and stay in storage.
 */
package bible.king.james.francaise.gratuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bible.king.james.francaise.gratuit.refugeignor.CommaProfane;
import bible.king.james.francaise.gratuit.refugeignor.InfamLiniq;
import bible.king.james.francaise.gratuit.refugeignor.InutiLoublie;
import bible.king.james.francaise.gratuit.refugeignor.LinteDasie;
import bible.king.james.francaise.gratuit.retombeolivier.ZebadTourm;

@RunWith(RobolectricTestRunner.class)
public class ExtraDataRoutesTest {

    /**
     * Runs pending main-looper work, then takes every activity that RessuscMilieu has started,
     * keeping only intents with an explicit component.
     */
    static List<Intent> started(ActivityController<RessuscMilieu> home) {
        ShadowLooper.idleMainLooper();
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // queue and ends on null.
        for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped and never counted.
            if (next.getComponent() != null) {
                intents.add(next);
            }
        }
        return intents;
    }

    @Test
    public void pendingRouteOpensItsScreenOnceThenClears() throws Exception {
        RessuscMilieu launched = LaunchTest.launch();
        SharedPreferences prefs = launched.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // The Daily route reads this array by position: position 1 gives v_text, position 2 gives
        // b_id 43, position 4 gives v_number 2, position 5 gives c_number 3 and position 7 gives
        // imgBg 4, as the assertions below check.
        prefs.edit().putString("dailyVerse", new JSONArray(Arrays.asList("21", "Une ligne de test pour le verset du jour.",
                "43", "Jean", "2", "3", "2026-01-01", "4")).toString()).commit();
        // screens and routes are parallel arrays; Daily and Random both lead to InfamLiniq and
        // differ only in their extras.
        Class<?>[] screens = {LinteDasie.class, InfamLiniq.class, InfamLiniq.class, ZebadTourm.class, InutiLoublie.class, CommaProfane.class};
        String[] routes = {"Remember", "Daily", "Random", "Settings", "Favorites", "Notes"};
        for (int i = 0; i < routes.length; i++) {
            prefs.edit().putString("ExtraData", routes[i]).commit();
            // As a notification tap opens the home screen
            ActivityController<RessuscMilieu> home = Robolectric.buildActivity(RessuscMilieu.class,
                    new Intent(launched, RessuscMilieu.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup();
            // Collects what this fresh RessuscMilieu started once its setup and looper work are
            // done.
            List<Intent> intents = started(home);
            // The route name is the failure message, so a route that opens nothing or opens two
            // screens is named in the report.
            assertEquals(routes[i], 1, intents.size());
            Intent route = intents.get(0);
            assertEquals(screens[i].getName(), route.getComponent().getClassName());
            // A route that was used is blanked to "" rather than removed.
            assertEquals("", prefs.getString("ExtraData", null));
            if (routes[i].equals("Daily")) {
                assertEquals("Daily", route.getStringExtra("uapprendElisee"));
                assertEquals("Une ligne de test pour le verset du jour.", route.getStringExtra("v_text"));
                assertEquals(43, route.getIntExtra("b_id", 0));
                assertEquals(3, route.getIntExtra("c_number", 0));
                assertEquals(2, route.getIntExtra("v_number", 0));
                assertEquals(4, route.getIntExtra("imgBg", 0));
            } else if (routes[i].equals("Random")) {
                // Random passes no mode extra, unlike Daily.
                assertFalse(route.hasExtra("uapprendElisee"));
                InfamLiniq random = Robolectric.buildActivity(InfamLiniq.class, route).setup().visible().get();
                ShadowLooper.idleMainLooper();
                // With no verse in the intent, the Random screen must still show a non-empty
                // title.
                assertFalse(((TextView) random.findViewById(R.id.okohatLeparg)).getText().toString().isEmpty());
            }
            home.pause().resume();
            // Because the route was blanked, coming back to the screen must not open the route
            // again.
            assertEquals(0, started(home).size());
        }

        // An unknown value opens nothing and stays stored
        prefs.edit().putString("ExtraData", "Inconnu").commit();
        // Built without an intent, with an unknown route stored.
        assertEquals(0, started(Robolectric.buildActivity(RessuscMilieu.class).setup()).size());
        // An unknown route is left untouched instead of being blanked.
        assertEquals("Inconnu", prefs.getString("ExtraData", null));
    }
}
