package net.bririvex.assistant.settings;

import android.os.Bundle;

import net.bririvex.assistant.R;
import net.bririvex.assistant.metrics.MetricsEventHandler;

/**
 * General settings page, built from R.xml.app_preferences.
 */
public class PageAppSettingsFragment extends PreferenceFragmentBase
{
    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Add our personal preferences
        addPreferencesFromResource(R.xml.app_preferences);
    }

    /**
     * Logs the screen opening on every selection of the page, not on creation.
     */
    @Override
    public void onFragmentSelected()
    {
        // Track our screen opening in Analytics
        MetricsEventHandler.trackEvent("general_settings",
                "open_screen", "general_settings_management", 0);
    }
}
