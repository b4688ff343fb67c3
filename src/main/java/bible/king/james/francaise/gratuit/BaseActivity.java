/*
 * Fills the shared helper fields before super.onCreate runs, so a subclass can use them as soon as
 * its own onCreate has called super. The fields in each group are aliases of one value: the
 * AppUtils singleton, the activity itself, the "BiblePreferences" file that other classes also
 * open by name, the Analytics singleton, or the AffirmDamna instance.
 */
package bible.king.james.francaise.gratuit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import bible.king.james.francaise.gratuit.retombeolivier.AffirmDamna;
import util.Analytics;
import util.AppUtils;

/**
 * Base of the app's screens: gives each subclass the helpers it uses, under every name the
 * screens use for them.
 */
public class BaseActivity extends AppCompatActivity {

    protected AppUtils utils, appUtils;
    protected Context context, appContext;
    protected SharedPreferences prefs, preferences;
    protected Analytics analytics, tracker;
    protected AffirmDamna db, dbHelper, dataStore, verseStore, dataSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        utils = appUtils = AppUtils.INSTANCE;
        context = appContext = this;
        prefs = preferences = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        analytics = tracker = Analytics.INSTANCE;
        db = dbHelper = dataStore = verseStore = dataSource = AffirmDamna.getInstance();
        // All assignments come before this call, so they are already set when the superclass
        // creation steps run.
        super.onCreate(savedInstanceState);
    }
}
