package net.bririvex.assistant.definitions.listeners;

/**
 * Shows or hides a remote's image, selected by its integer ID.
 */
public interface IRemoteDisplayer {

    /**
     * Display a remote image
     * @param remoteId the ID of the remote
     */
    void showRemote(int remoteId);

    /**
     * Hide the remote image (if displayed)
     */
    void hideRemote();
}
