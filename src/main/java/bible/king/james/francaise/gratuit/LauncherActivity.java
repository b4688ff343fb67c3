/*
 * Has no UI: it starts RessuscMilieu and finishes at once, so the launcher entry never stays in
 * the back stack.
 */
package bible.king.james.francaise.gratuit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: opens the home screen as a start from "Splash", so the run is counted.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, RessuscMilieu.class);
        intent.putExtra("uapprendElisee", "Splash");
        startActivity(intent);
        finish();
    }
}
