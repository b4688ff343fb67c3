/*
 * Checks the remove-ads screen JurereServion, opened from the home menu, against the billing
 * client's completePurchaseForTest hook. After each simulated purchase the test reads the
 * "isPurchased" flag in BiblePreferences and the status text. The order matters: the buy button
 * must connect the client first, and only then can a completed purchase of the right product set
 * the flag.
 */
package bible.king.james.francaise.gratuit.refugeignor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import bible.king.james.francaise.gratuit.LaunchTest;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;

@RunWith(RobolectricTestRunner.class)
public class JurereServionTest {

    /** Remove ads from the home menu: billing connects, then answers unpaid; only a completed purchase of the product counts. */
    @Test
    public void removeAdsAnswersUnpaidUntilThePurchaseCompletes() {
        RessuscMilieu home = LaunchTest.launch();
        shadowOf(home).clickMenuItem(R.id.menu_ads);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(JurereServion.class.getName(), intent.getComponent().getClassName());
        JurereServion screen = Robolectric.buildActivity(JurereServion.class, intent).setup().visible().get();
        SharedPreferences prefs = screen.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        TextView status = screen.findViewById(R.id.jurere_servion_status);
        // Before the buy button connects the client, no purchase can reach the screen
        BillingClient.completePurchaseForTest(screen.getString(R.string.xvraimeZdmcs));
        assertFalse(prefs.getBoolean("isPurchased", false));

        screen.findViewById(R.id.jurere_servion_buy).performClick();
        // Idling delivers the connection and the unpaid query result, both posted to the main
        // looper, before the status text is read.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.jurere_servion_unpaid), status.getText().toString());
        assertFalse(prefs.getBoolean("isPurchased", false));

        // A completed purchase with another product id must leave the flag unset.
        BillingClient.completePurchaseForTest("autre_produit");
        assertFalse(prefs.getBoolean("isPurchased", false));

        BillingClient.completePurchaseForTest(screen.getString(R.string.xvraimeZdmcs));
        assertTrue(prefs.getBoolean("isPurchased", false));
        assertEquals(screen.getString(R.string.jurere_servion_done), status.getText().toString());
        // After the purchase the buy button is disabled, so no second purchase can be started from
        // this screen.
        assertFalse(screen.findViewById(R.id.jurere_servion_buy).isEnabled());
    }
}
