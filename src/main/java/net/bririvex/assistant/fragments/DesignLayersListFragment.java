/*
 * Uses ListFragment's behaviour unchanged and adds no members.
 */
package net.bririvex.assistant.fragments;

public class DesignLayersListFragment extends ListFragment {

}
