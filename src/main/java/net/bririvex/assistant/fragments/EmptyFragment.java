/*
 * A placeholder fragment that inflates the fragment_empty layout without attaching it, returns
 * false from onBackPressed, and overrides onCreateOptionsMenu so it adds no menu items.
 */
package net.bririvex.assistant.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;

import net.bririvex.assistant.R;

public class EmptyFragment extends BaseFragment {
	
	@Override
	public ViewGroup createRootView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return ( ViewGroup ) inflater.inflate( R.layout.fragment_empty, container, false );
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Prevent menu items from being added to the toolbar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

}
