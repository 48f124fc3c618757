/*
 * Declares one callback for obtaining the UUIDs of allowed remotes.
 */
package net.bririvex.assistant;

public interface IAllowedRemotesHandler {
    void obtainAllowedRemotesUUIDS();
}
