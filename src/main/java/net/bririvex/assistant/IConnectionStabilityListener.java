/*
 * Callbacks for a connection that is lost, unstable or stable again.
 */
package net.bririvex.assistant;

public interface IConnectionStabilityListener {
    void onConnectionLost();

    void onConnectionUnstable();

    void onConnectionStabilized();
}
