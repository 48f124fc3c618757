/*
 * Shows the remotes of the active group in a list fragment, with the groups in the toolbar
 * dropdown. A tap on an allowed remote starts the detail activity with its position. The
 * allowed-remotes listener and the click listener are attached in onResume and removed in onPause.
 * Saved state is turned off here.
 */
package net.bririvex.assistant;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import net.bririvex.assistant.definitions.adapters.RemotesListGroupsAdapter;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.definitions.listeners.AllowedRemotesChangedListener;
import net.bririvex.assistant.fragments.RemotesListFragment;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CustomToolbar;

public class RemoteActivityMaster extends RemoteActivityBase {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotes_list_master_layout);
		fCustomToolbar = (CustomToolbar) findViewById(R.id.actual_toolbar);
		
		// Created before onResume, whose setToolbar hands this adapter to the toolbar.
		fRemotesListGroupsAdapter = new RemotesListGroupsAdapter(this);
	}
	
	@Override
	protected void onResume() {
		setToolbar();
		fGroupManager.setAllowedRemotesListener(new AllowedRemotesChangedListener() {
			
			@Override
			public void onAllowedRemotesChange(ArrayList<RemoteDefinition> vecAllowedRemotes) {
				// The callback is moved onto the UI thread before the list is refreshed.
				RemoteActivityMaster.this.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						fRemotesList.forceRefresh();
					}
				});
			}
		});
		// Must be looked up before handleActiveGroup and the click listener below use the list.
		fRemotesList = (RemotesListFragment) getSupportFragmentManager().findFragmentById(R.id.remotes_list_fragment);
		handleActiveGroup();	
		
		fRemotesList.setOnRemoteClickListener(this);
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Both listeners are removed while paused and attached again on resume.
		fGroupManager.setAllowedRemotesListener(null);
		fRemotesList.setOnRemoteClickListener(null);
	}

	@Override
	protected void onOpenRemote(int position) {
		final Intent detailVersionIntent = new Intent(this, RemoteActivityDetail.class);
		// The detail activity uses this position to index the active remotes of the group.
		detailVersionIntent.putExtra("position", position);
		startActivity(detailVersionIntent);
		MiscUIUtils.animateActivityTransition(this, true);
	}
		
	@Override
	protected boolean shouldReconnectOnRestart() {
		return fShouldReconnectOnRestart;
	}
	
	/**
	 * No remote is saved or restored across recreation for the list screen.
	 */
	protected boolean supportsSavingState() {
		return false;
	}

	@Override
	public void onBackPressed() {
		if (handleBackPress() == false) {
			super.onBackPressed();
		}
	}
       
}
