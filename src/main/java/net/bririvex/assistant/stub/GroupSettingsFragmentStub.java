/*
 * Provides a settings Fragment that meets ISettingsFragment with no behaviour: selection is
 * ignored, no dialog listener is offered, and every back press is reported as not handled.
 */
package net.bririvex.assistant.stub;

import androidx.fragment.app.Fragment;

import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.settings.ISettingsFragment;

public class GroupSettingsFragmentStub extends Fragment implements ISettingsFragment {
    @Override
    public void onFragmentSelected() {

    }

    @Override
    public IDialogActionListener getDialogActionListener() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
