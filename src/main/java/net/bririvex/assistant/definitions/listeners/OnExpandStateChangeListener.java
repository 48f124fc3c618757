/*
 * Notifies when the group with a given string ID expands or collapses.
 */
package net.bririvex.assistant.definitions.listeners;

public interface OnExpandStateChangeListener {
    void OnExpand(String groupId);
    void OnCollapse(String groupId);
}
