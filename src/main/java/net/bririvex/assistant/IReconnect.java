/*
 * Callbacks for going back to the connection screen or reconnecting with the old connection.
 */
package net.bririvex.assistant;

public interface IReconnect {
    void returnToConnectionScreen();

    void reconnectWithOldConnection();
}
