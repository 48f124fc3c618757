/*
 * Receives the new search query text each time it changes.
 */
package net.bririvex.assistant.definitions.listeners;

public interface OnSearchQueryChangeListener {
    void onSearchQueryChange(String query);
}
