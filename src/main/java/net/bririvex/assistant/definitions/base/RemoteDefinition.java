package net.bririvex.assistant.definitions.base;

import java.util.UUID;

import net.bririvex.assistant.definitions.RemoteProperties;

/**
 * Single definition for all information related to a specific remote definition
 */
public abstract class RemoteDefinition {

    protected RemoteProperties fProperties;
    /**
     * True by default, so a definition counts as allowed until setAllowed(false) is called.
     */
    private boolean fIsAllowed = true; // false if the controlled object is not available in the host

    /**
     * Get the ID of the concrete implementation
     */
    public abstract UUID getID();

    /**
     * Get the name of the remote function as portrayed to users
     */
    public abstract int getLocalizedNameResID();

    /**
     * Description text of the remote function as displayed in lists, search, etc.
     */
    public abstract int getLocalizedDescResID();

    /**
     * Get the name of the remote help entry
     */
    public abstract String getRemoteHelpName();

    /**
     * Get the resource ID of the icon representing this remote definition
     */
    public abstract int getIconResID();

    /**
     * If available, return the resources id of the menu to inflate when the definition is active
     */
    public int getMenuResID() {
        // 0 is never a valid resource ID, so it means there is no menu to inflate.
        return 0;
    }

    /**
     * Get the definition's metrics category
     *
     * @return String representing the definition's metrics category
     */
    public String getMetricsCategory() {
        // null means no metrics category, so callers must handle null unless a subclass overrides
        // this.
        return null;
    }

    /**
     * Determine if the remote definition can be used (depending on what the host supports)
     */
    public boolean isAllowed() {
        return fIsAllowed;
    }

    /**
     * Use to set remote definitions that might not be allowed depending on what the host supports.
     */
    public void setAllowed(boolean enabled) {
        fIsAllowed = enabled;
    }

    /**
     * Used to get an instance of the remote properties for this remote definition
     */
    public RemoteProperties getRemoteProperties() {
        // fProperties is never assigned here, so this returns null until a subclass sets it.
        return fProperties;
    }
}
