/*
 * Checks the daily-verse path from end to end. A stored "verTime" of 07:30 must make the launch
 * schedule one alarm that repeats each day at that time. Firing that alarm must post a
 * notification, and replaying its tap through RessuscMilieu must start InfamLiniq with the "Daily"
 * extra. The notification body, the InfamLiniq title and the verse in the intent are then checked
 * against one another and against a line of the raw data file.
 */
package bible.king.james.francaise.gratuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import bible.king.james.francaise.gratuit.refugeignor.InfamLiniq;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    @Test
    public void alarmAtVerTimePostsAVerseThatTheTapOpens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the time is stored before the launch that schedules
        // the alarm reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "07:30").commit();
        LaunchTest.launch();

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Exactly one alarm is expected, so scheduling twice on one launch would fail here.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm must repeat daily, not fire just once.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // Runs the work the alarm's receiver posted to the main looper, so the notification exists
        // before it is read.
        ShadowLooper.idleMainLooper();

        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        String body = posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        // The intent saved in contentIntent is what a tap would send; building RessuscMilieu from
        // it and idling lets it start the next screen.
        RessuscMilieu home = Robolectric.buildActivity(RessuscMilieu.class, tap).setup().get();
        ShadowLooper.idleMainLooper();
        Intent daily = shadowOf(home).getNextStartedActivity();
        assertEquals(InfamLiniq.class.getName(), daily.getComponent().getClassName());
        assertEquals("Daily", daily.getStringExtra("uapprendElisee"));

        InfamLiniq screen = Robolectric.buildActivity(InfamLiniq.class, daily).setup().get();
        String title = ((TextView) screen.findViewById(R.id.okohatLeparg)).getText().toString();
        // The body must be the screen title, then a space, then more text; the body is the failure
        // message so a mismatch shows what was posted.
        assertTrue(body, body.startsWith(title + " "));
        // Rebuilds the record as the data file is expected to hold it: "verset", book id, chapter,
        // verse and text, separated by tabs and ended by a newline.
        String line = "verset\t" + daily.getIntExtra("b_id", 0) + "\t" + daily.getIntExtra("c_number", 0) + "\t"
                + daily.getIntExtra("v_number", 0) + "\t" + daily.getStringExtra("v_text") + "\n";
        try (InputStream data = app.getResources().openRawResource(R.raw.donnees)) {
            // Decodes the whole file as UTF-8 so accented text compares correctly; the exact
            // record must appear somewhere in it.
            assertTrue(line, new String(data.readAllBytes(), StandardCharsets.UTF_8).contains(line));
        }
    }
}
