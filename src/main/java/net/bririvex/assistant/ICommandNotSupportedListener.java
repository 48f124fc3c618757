/*
 * Callback receiving the UUID of a command reported as not supported.
 */
package net.bririvex.assistant;

public interface ICommandNotSupportedListener {
    void onCommandNotSupported(String iCmdUuid);
}
