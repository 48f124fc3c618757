/*
 * Hosts the settings screen, with a list fragment in R.id.titles and a page fragment in
 * R.id.details, and tells its caller through a result intent extra "groupsChanged" whether groups
 * changed. The changed flag, the old group remote IDs, the dialog-showing flags and a snapshot of
 * the remote group definitions survive recreation by being written in onSaveInstanceState and read
 * back in onCreate. Dialog button presses are passed on to the current detail fragment's listener.
 * The result is set on pause, back and home, so the caller sees the latest saveResult value
 * however the screen closes.
 */
package net.bririvex.assistant.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.UUID;

import net.bririvex.assistant.R;
import net.bririvex.assistant.StateActivity;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.MiscUtils;

public class SettingsActivity extends StateActivity implements IDialogActionListener
{
	private boolean fGroupsChanged;
	private ArrayList<String> fOldGroupRemotes;
	private boolean fDialogShowing;
	private ArrayList<RemoteGroupDefinition> fInitialRemoteGroupDefinitions;
	private boolean fEditDialogShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		CustomToolbar actualToolbar = (CustomToolbar) findViewById(R.id.actual_toolbar);
		actualToolbar.init(this);
		actualToolbar.setTitle(getString(R.string.app_name));

		MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Settings Pages");

		fGroupsChanged = false;
		if (savedInstanceState != null)
		{
			fOldGroupRemotes = savedInstanceState.getStringArrayList("oldGroupRemotes");
			fDialogShowing = savedInstanceState.getBoolean("isRemotesListDialogShowing");
			fInitialRemoteGroupDefinitions = savedInstanceState.getParcelableArrayList("initialRemoteDefs");
			fEditDialogShowing = savedInstanceState.getBoolean("isEditDialogShowing");
			
			fGroupsChanged = savedInstanceState.getBoolean("fGroupsChanged");
		}
		
		// Loaded only when nothing was restored, so after recreation the snapshot taken at first
		// creation is kept rather than reloaded.
		if( fInitialRemoteGroupDefinitions == null )
		{
			fInitialRemoteGroupDefinitions = new ArrayList<RemoteGroupDefinition>(GroupManager.getInstance((AssistantApp) getApplication()).loadRemoteGroupDefinitions());
		}
	}

	public ArrayList<RemoteGroupDefinition> getInitialRemoteGroupDefinitions()
	{
		return fInitialRemoteGroupDefinitions;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// remove the manage group dialog if no dialog was showing
		DialogFragment manageGroupDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("manageGroupDialog");
		// The flags hold what was recorded at the last save; if neither dialog was showing then, a
		// restored "manageGroupDialog" fragment is removed.
		if( manageGroupDialog != null && !fDialogShowing && !fEditDialogShowing)
		{
			getSupportFragmentManager().beginTransaction().remove(manageGroupDialog).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putStringArrayList("oldGroupRemotes", fOldGroupRemotes);

		// check if the dialogs are showing
		DialogFragment manageGroupDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("manageGroupDialog");
		DialogFragment remotesGroupDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("chooseRemotes");
		
		// record showing status
		fDialogShowing = manageGroupDialog != null && manageGroupDialog.getDialog() != null && manageGroupDialog.getDialog().isShowing();
		fEditDialogShowing = remotesGroupDialog != null && remotesGroupDialog.getDialog() != null && remotesGroupDialog.getDialog().isShowing();
		outState.putBoolean("isRemotesListDialogShowing", fDialogShowing);
		outState.putBoolean("isEditDialogShowing", fEditDialogShowing);
		
		// keep a record of defs before showing the settings activity
		outState.putParcelableArrayList("initialRemoteDefs", fInitialRemoteGroupDefinitions);
		
		outState.putBoolean("fGroupsChanged", fGroupsChanged);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{
		ISettingsFragment detailFragment = getDetailFragment();
		// The detail fragment's onBackPressed runs whenever one exists; only on non-phone layouts
		// can its true result end the activity, otherwise back goes through the list fragment
		// below.
		if (detailFragment != null && detailFragment.onBackPressed() && !MiscUtils.isPhoneLayout(getString(R.string.selected_configuration)))
		{
			setIntentResult();
			MiscUIUtils.finishActiviyAndAnimateTransition(this);
		}
		else
		{
			SettingsListFragment listFragment = (SettingsListFragment) getSupportFragmentManager().findFragmentById(R.id.titles);
			// A visible list means no page is covering it, so back leaves the activity; otherwise
			// the list fragment closes the page and shows the list again.
			if (listFragment.getListView().getVisibility() == View.VISIBLE)
			{
				setIntentResult();
				super.onBackPressed();
				MiscUIUtils.animateActivityTransition(this, false);
			}
			else
				listFragment.onBackPressed();
		}
	}

	private void setIntentResult()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("groupsChanged", fGroupsChanged);
		setResult(Activity.RESULT_OK, returnIntent);
	}

	@Override
	protected void onPause()
	{
		setIntentResult();
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the Up/home item ends the activity, yet every item returns true and is marked
		// handled.
		switch(item.getItemId()) 
		{
			case android.R.id.home:
				setIntentResult();
				finish();
				break;
		}
		
		return true;
	}

	private ISettingsFragment getDetailFragment()
	{
		return (ISettingsFragment) getSupportFragmentManager().findFragmentById(R.id.details);
	}

	/**
	 * Requires a fragment in R.id.details, since its listener is used without a null check.
	 */
	public void onButtonPressed(BUTTON which, Bundle arguments)
	{
		getDetailFragment().getDialogActionListener().onButtonPressed(which, arguments);
	}
	
	/**
	 * Null drops the snapshot; otherwise each remote UUID is stored as a string in the group's
	 * order for groupItemsAreSame to compare.
	 */
	public void setOldGroupRemotes( RemoteGroupDefinition groupDef )
	{
		if( groupDef == null )
		{
			if( fOldGroupRemotes != null )
			{
				fOldGroupRemotes.clear();
				fOldGroupRemotes = null;
			}
		}
		else
		{
			fOldGroupRemotes = new ArrayList<String>();
			ArrayList<UUID> groupRemotes = groupDef.getRemotes();
			for (UUID uuid : groupRemotes)
			{
				fOldGroupRemotes.add(uuid.toString());
			}
		}
	}

	/**
	 * Order matters: old [A, B] against new [B, A] returns false at i = 0. setOldGroupRemotes must
	 * have been given a non-null group first.
	 */
	public boolean groupItemsAreSame(RemoteGroupDefinition groupDef)
	{
		ArrayList<UUID> newGroupRemotes = groupDef.getRemotes();
		if( fOldGroupRemotes.size() != newGroupRemotes.size() )
			return false;
		
		for( int i = 0; i < fOldGroupRemotes.size(); ++i )
		{
			if( !TextUtils.equals(fOldGroupRemotes.get(i), newGroupRemotes.get(i).toString()) )
				return false;
		}
		
		return true;
	}

	public void saveResult(boolean groupsChanged)
	{
		// Reaches the caller only when setIntentResult next runs.
		fGroupsChanged = groupsChanged;
	}
}
