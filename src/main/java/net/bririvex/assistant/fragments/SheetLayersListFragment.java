/*
 * Sheet layers list that uses ListFragment unchanged.
 */
package net.bririvex.assistant.fragments;

public class SheetLayersListFragment extends ListFragment {}
