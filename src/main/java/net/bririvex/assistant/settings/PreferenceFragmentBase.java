/*
 * Base for preference-based settings pages. It tracks preference changes for metrics only while
 * resumed, supplies a stub dialog listener, builds no preferences itself, and never consumes back
 * presses.
 */
package net.bririvex.assistant.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.stub.DialogActionListenerStub;

public class PreferenceFragmentBase extends PreferenceFragmentCompat  implements ISettingsFragment {
    protected SharedPreferences fPrefs;
    protected SharedPreferences.OnSharedPreferenceChangeListener fListener;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    @Override
    public void onResume() {
        super.onResume();
        fPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplication());
        // Re-created on every resume. The returned listener is kept so onPause can unregister it.
        fListener = MetricsEventHandler.trackPreferenceChanges(fPrefs);
    }

    @Override
    public void onPause() {
        super.onPause();
        fPrefs.unregisterOnSharedPreferenceChangeListener(fListener);
    }

    @Override
    public void onFragmentSelected() {

    }


    @Override
    public IDialogActionListener getDialogActionListener() {
        return new DialogActionListenerStub();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press unhandled here.
        return false;
    }
}
