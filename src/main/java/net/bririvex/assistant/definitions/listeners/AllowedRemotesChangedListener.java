package net.bririvex.assistant.definitions.listeners;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.base.RemoteDefinition;

/**
 * Callback for changes to the allowed remotes; each call carries the new list.
 */
public interface AllowedRemotesChangedListener {
    /**
     * Called when allowed remotes list has changed
     * @param remotes the new remotes list
     */
    void onAllowedRemotesChange(ArrayList<RemoteDefinition> remotes);
}
