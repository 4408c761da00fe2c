package com.galsara.barcodetosheetbusiness.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.galsara.barcodetosheetbusiness.R;

/**
 * App settings, opened straight on GeneralPreferenceFragment (EXTRA_SHOW_FRAGMENT with
 * EXTRA_NO_HEADERS). Values go to the default shared preferences: "pref_language" (applied at the
 * next start) and "example_switch" (beep on scan).
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return GeneralPreferenceFragment.class.getName().equals(fragmentName);
    }

    public static class GeneralPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
        }
    }
}
