/*
 * Walks from the home screen's settings menu into the settings activity and on to the chapter
 * reader under Robolectric, checking that a speech voice chosen in settings is the one the
 * reader's speech engine ends up using. A fake French voice is registered with the shadow speech
 * engine before any activity starts, so every engine created later can offer it. The shadow engine
 * answers only when initSpeech calls its init listener. So initSpeech runs once after the settings
 * activity is built and again after the reader's sound button is pressed, each time on the newest
 * engine. The default shared preferences carry the choices from the settings activity to the
 * reader.
 */
package bible.king.james.francaise.gratuit.retombeolivier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import bible.king.james.francaise.gratuit.LaunchTest;
import bible.king.james.francaise.gratuit.R;
import bible.king.james.francaise.gratuit.RessuscMilieu;
import bible.king.james.francaise.gratuit.refugeignor.LinteDasie;

@RunWith(RobolectricTestRunner.class)
public class ZebadTourmTest {

    /** Settings from the home menu: defaults filled by the home screen, a voice chosen here spoken by the reader. */
    @Test
    public void settingsFromHomeMenuSetTheReadersVoice() {
        ShadowTextToSpeech.addVoice(new Voice("fr-fr-x-male", Locale.FRANCE, 400, 200, false,
                Collections.singleton("local")));
        RessuscMilieu home = LaunchTest.launch();
        // Under Robolectric the menu click does not start the next activity; it only records the
        // intent, which getNextStartedActivity hands back.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ZebadTourm.class.getName(), intent.getComponent().getClassName());
        // Built from the recorded intent so the settings activity gets exactly what the home
        // screen sent; setup drives it through create, start and resume.
        ZebadTourm settings = Robolectric.buildActivity(ZebadTourm.class, intent).setup().visible().get();
        // Lets the settings activity's speech engine finish starting before its voice list is read
        // below.
        initSpeech();

        // Read before anything is changed, so these are the seeded defaults. Each get's fallback
        // differs from the expected value, so a missing key fails the check.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        assertEquals("fr", prefs.getString("pref_audio_lang", null));
        assertEquals(11, prefs.getInt("pref_audio_speed", 0));
        assertEquals(8, prefs.getInt("pref_audio_voice", 0));
        assertEquals(false, prefs.getBoolean("pref_perm_location", true));

        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        ListPreference voices = fragment.findPreference("pref_audio_voices");
        // The list has two choices once the engine has answered. Setting index 1 stores that
        // entry's value, and the last checks expect it to select the voice registered at the
        // start.
        assertEquals(2, voices.getEntryValues().length);
        voices.setValue(voices.getEntryValues()[1].toString());
        ((SeekBarPreference) fragment.findPreference("pref_audio_speed")).setValue(15);
        // The seek bar persists its value as soon as it is set, so the same prefs object reads 15
        // without any save step.
        assertEquals(15, prefs.getInt("pref_audio_speed", 0));

        // A new daily verse time moves the alarm that the home screen set; a time that is not one is refused
        EditTextPreference time = fragment.findPreference("verTime");
        // callChangeListener only asks the listener whether to accept a value and stores nothing.
        // Because only the listener runs here, the alarm must be moved inside the listener itself.
        assertEquals(false, time.callChangeListener("25:00"));
        assertEquals(true, time.callChangeListener("08:15"));
        ShadowAlarmManager alarms = shadowOf(settings.getSystemService(AlarmManager.class));
        // Exactly one alarm, so the new time replaces the one the home screen set rather than
        // adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Only hour and minute are compared, in local time, so the check holds whether the alarm
        // falls today or tomorrow; 08:15 gives 8 * 60 + 15 = 495.
        assertEquals(8 * 60 + 15, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // The reader is started directly with these extras instead of through navigation from the
        // home screen.
        Intent chapter = new Intent(home, LinteDasie.class);
        chapter.putExtra("Book", 1);
        chapter.putExtra("Chap", 1);
        chapter.putExtra("ChapQuant", 50);
        chapter.putExtra("BookName", "Genèse");
        chapter.putExtra("uapprendElisee", "Chap");
        LinteDasie reader = Robolectric.buildActivity(LinteDasie.class, chapter).setup().visible().get();
        // Runs work the reader posted during setup, so its views are ready before the sound button
        // is clicked.
        ShadowLooper.idleMainLooper();
        reader.findViewById(R.id.sound).performClick();
        // Answers the newest engine, made after the settings one, so the voice saved above can be
        // applied before the checks.
        ShadowTextToSpeech tts = initSpeech();
        assertEquals("fr-fr-x-male", tts.getCurrentVoice().getName());
        assertEquals(Locale.FRANCE, tts.getCurrentVoice().getLocale());
    }

    /** The speech engine answers that it is ready, as a device's engine does. */
    private static ShadowTextToSpeech initSpeech() {
        // Takes only the most recently created engine, so it must be called right after the step
        // that made it; earlier engines get no answer from it.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Calls the init listener with SUCCESS in the engine's place.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Anything the app posts to the main thread in answer to the init runs here, before the
        // caller checks results.
        ShadowLooper.idleMainLooper();
        return tts;
    }
}
