package net.bririvex.assistant.definitions.base;

import android.view.MenuItem;

/**
 * Interface with the base functionality each remote definition might want to implement
 */
public interface IBaseLayoutFunctionality {

    /**
     * Handle selected menu item triggers
     * This function needs to return true if the item was handled, false if it needs to fall
     * through the the default handler.
     *
     * @param item
     */
    public abstract boolean onOptionsItemSelected(MenuItem item);

    /**
     * Handle back button presses. Return false if the call falls through the implementation
     */
    public abstract boolean onBackPressed();

    /**
     * Called when the item is deactivated
     */
    public abstract void onDeactivate();
}
