/*
 * Callbacks for a completed connection and a version mismatch.
 */
package net.bririvex.assistant;

import android.os.Bundle;

public interface VersionCheckManager {
    void onConnectionComplete();
    void showVersionMismatchDialog(Bundle data);
}
