/*
 * Builds one info line per call and writes it to the log without reading the context. For example,
 * logEvent(c, "Rate", "rateMeNow", "Never") logs "event Rate / rateMeNow / Never".
 */
package util;

import android.content.Context;
import android.util.Log;

/**
 * Records the screens and events the app reports. There is no analytics service: each entry goes
 * to the device log under the tag "Analytics".
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void logScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }
}
