/*
 * Edits the server address and port preferences and checks each new value before the preference
 * library stores it. onCreate loads the screen from XML, then attaches one change listener to the
 * serverIP entry and one to the serverPort entry. When a listener accepts a value, it also writes
 * that value under a separate key (app_last_connection_ip or app_last_connection_port) in the
 * default SharedPreferences held in fPrefs. A listener that returns false makes the library
 * discard the edit, so a rejected entry leaves both the preference and the extra key unchanged.
 */
package net.bririvex.assistant.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

public class PageConnectionSettingsFragment extends PreferenceFragmentBase
{

    private EditTextPreference fIPPref, fPortPref;
    /**
     * The listeners below write through this field, so it must be assigned before any preference
     * change can fire.
     */
    public SharedPreferences fPrefs;

    /**
     * Called when the fragment is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MetricsEventHandler.trackEvent("connection_settings",
                "open_screen", "connection_settings_management", 0);
        addPreferencesFromResource(R.xml.connection_preferences);

        this.fPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // findPreference returns null if the XML has no "serverIP" key, and the next call needs a
        // non-null result.
        fIPPref = (EditTextPreference) getPreferenceScreen().findPreference("serverIP");
        fIPPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                String ip = (String) newValue;
                // addr stays null whenever the string fails both format checks or getByName
                // throws, and the instanceof test below then rejects it.
                InetAddress addr = null;

                try
                {
                    if (MiscUtils.isIPv4Address(ip) || MiscUtils.isIPv6Address(ip))
                    {
                        addr = InetAddress.getByName(ip);
                    }
                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();
                }

                // If the text is accepted as an address, "this" in the Log call is the listener,
                // not the fragment.
                if (addr instanceof Inet4Address || addr instanceof Inet6Address)
                {
                    SharedPreferences.Editor e = PageConnectionSettingsFragment.this.fPrefs.edit();
                    e.putString("app_last_connection_ip", ip);
                    e.apply();
                    Log.i(this, "onPreferenceChange", ip, "is set in prefs as IP");
                    return true;
                }
                Log.i(this, "onPreferenceChange", ip, "is not a correct IP");
                return false;
            }
        });

        fPortPref = (EditTextPreference) getPreferenceScreen().findPreference("serverPort");
        fPortPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                int port;

                try
                {
                    // Integer.valueOf rejects null and non-numeric text with
                    // NumberFormatException, and a non-String value fails the cast; both cases
                    // return false so nothing is stored.
                    port = Integer.valueOf((String) newValue);
                }
                catch (ClassCastException | NumberFormatException e)
                {
                    e.printStackTrace();
                    return false;
                }

                // The range is inclusive at both ends, so a value equal to MIN_PORT_VALUE or
                // MAX_PORT_VALUE is accepted.
                if (port >= ConnectionManager.MIN_PORT_VALUE && port <= ConnectionManager.MAX_PORT_VALUE)
                {
                    SharedPreferences.Editor e = PageConnectionSettingsFragment.this.fPrefs.edit();
                    e.putInt("app_last_connection_port", port);
                    e.apply();
                    Log.i(this, "onPreferenceChange", port, "is set in prefs as port");
                    return true;
                }
                Log.i(this, "onPreferenceChange", port, "is not correct port");
                return false;
            }
        });
    }

    @Override
    public void onFragmentSelected()
    {
        MetricsEventHandler.trackEvent("connection_settings",
                "open_screen", "connection_settings_management", 0);
    }
}
