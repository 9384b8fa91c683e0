/*
 * Shows the settings screen. It first applies the saved full-screen and dark-theme choices, then
 * puts a PreferenceFragment built from the preferences XML into the content area. It always
 * reports RESULT_OK, so the caller re-reads the settings after every visit.
 */
package com.md.findwords.app;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Экран настроек. The keys of res/xml/preferences.xml are the pref_key_* strings that Utils reads.
 */
public class ActivityPreferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window settings are applied before the fragment is added, so the fragment's views
        // are built in the chosen theme.
        Utils.setScreenMode(this);
        if (Utils.readPreferenceBoolean(this, R.string.pref_key_black_theme, false))
            setTheme(R.style.AppThemeBlack_NoActionBar);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();

        // ActivityMain re-applies the settings on RESULT_OK.
        setResult(RESULT_OK);
    }

    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
        }
    }
}
