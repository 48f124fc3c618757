package net.bririvex.assistant.settings;

import net.bririvex.assistant.definitions.listeners.IDialogActionListener;

/**
 * Contract for pages hosted by the settings screen: selection notice, back handling, and access to
 * a listener for any open dialogs.
 */
public interface ISettingsFragment
{
    /**
     * Method called when a fragment is loaded into a container
     */
    void onFragmentSelected();
    /**
     * Method called when back button is pressed
     * This method can and should call onBackpressed() of the hosting activity in the right moments if handled.
     */
    boolean onBackPressed();
    /**
     * Method to get the dialog action listener for any open dialogs for the fragment in question or it's subfragments.
     *
     * @return The functional IDialogActionListener or null if none.
     */
    IDialogActionListener getDialogActionListener();
}
