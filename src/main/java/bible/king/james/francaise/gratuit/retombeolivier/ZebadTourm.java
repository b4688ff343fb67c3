/*
 * Hosts a preference screen whose fragment fills the activity content, with the up arrow acting as
 * back. The fragment hooks the daily verse time to the alarm scheduler and fills the voice list
 * from a TextToSpeech engine it starts on the application context. The list is filled
 * asynchronously when the engine reports it is ready, and the engine is shut down with the
 * fragment.
 */
package bible.king.james.francaise.gratuit.retombeolivier;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import bible.king.james.francaise.gratuit.R;
import util.AppUtils;

/**
 * Settings: the preferences of R.xml.pref, kept in the default shared preferences.
 */
public class ZebadTourm extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again here
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves exactly like back, returning to whichever screen opened the settings.
        onBackPressed();
        return true;
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Kept so onDestroy can shut the engine down; it is null again after that.
         */
        private TextToSpeech tts;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.pref, rootKey);
            // A new daily verse time moves the alarm; a value that is not a time of day is refused.
            findPreference("verTime").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast assumes the preference stores a String; a false return leaves the
                    // old value saved.
                    return AppUtils.INSTANCE.scheduleDailyVerse(requireContext(), (String) newValue);
                }
            });
            final ListPreference voices = findPreference("pref_audio_voices");
            // Without the voice preference in the XML, no engine is started.
            if (voices == null) {
                return;
            }
            // The voices of the engine the reader speaks with are added after the default entry.
            // Each value is "name;lang_COUNTRY;quality;latency;requiresNetwork;[feature,...]", the
            // form the chapter screen parses.
            tts = new TextToSpeech(requireContext().getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    // tts is null when the fragment was destroyed before the engine finished
                    // starting, and getVoices can return null; either way the list keeps only its
                    // XML entries.
                    if (status != TextToSpeech.SUCCESS || tts == null || tts.getVoices() == null) {
                        return;
                    }
                    List<CharSequence> entries = new ArrayList<>();
                    List<CharSequence> values = new ArrayList<>();
                    // Index 0 of the XML arrays is kept as the default choice, so those arrays
                    // must hold at least one entry.
                    entries.add(voices.getEntries()[0]);
                    values.add(voices.getEntryValues()[0]);
                    for (Voice voice : tts.getVoices()) {
                        // A voice without a country is skipped because the value needs a
                        // lang_COUNTRY pair.
                        if (TextUtils.isEmpty(voice.getLocale().getCountry())) {
                            continue;
                        }
                        Set<String> features = voice.getFeatures();
                        entries.add(voice.getName());
                        // A voice named v1 for fr_FR with quality 400, latency 300, no network and
                        // features a and b gives v1;fr_FR;400;300;false;[a,b].
                        values.add(voice.getName() + ";" + voice.getLocale().getLanguage() + "_"
                                + voice.getLocale().getCountry() + ";" + voice.getQuality() + ";"
                                + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";["
                                + TextUtils.join(",", features) + "]");
                    }
                    // Entries and values are built in step, so index i of one always matches index
                    // i of the other.
                    voices.setEntries(entries.toArray(new CharSequence[0]));
                    voices.setEntryValues(values.toArray(new CharSequence[0]));
                }
            });
        }

        @Override
        public void onDestroy() {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
            super.onDestroy();
        }
    }
}
