/*
 * Saved views list that uses ListFragment unchanged.
 */
package net.bririvex.assistant.fragments;

public class SavedViewsListFragment extends ListFragment {}
