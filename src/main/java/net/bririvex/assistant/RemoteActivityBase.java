/*
 * Hosts one remote control at a time inside a fragment, together with a custom toolbar whose
 * dropdowns list the remote groups and the overflow menu items. The master subclass shows the
 * remote list and starts the detail subclass with a list position. The detail subclass passes that
 * position to activateRemote, which swaps the fragment in the container tagged "frag".
 * fCurrentRemoteView and fLastActiveRemote are the shared state, and the UUID is carried across
 * recreation under the "activeRemoteDef" key. Menu choices reconnect, show help, open settings,
 * send feedback or send an escape key. A settings result that reports changed groups moves the
 * substate to GROUPS_CHANGED.
 */
package net.bririvex.assistant;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.UUID;

import net.bririvex.assistant.StateActivity.STATE;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.RemoteGroupDefinition;
import net.bririvex.assistant.definitions.adapters.RemotesListGroupsAdapter;
import net.bririvex.assistant.definitions.base.RemoteDefinition;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.fragments.BaseFragment;
import net.bririvex.assistant.fragments.RemoteFragmentFactory;
import net.bririvex.assistant.fragments.RemotesListFragment;
import net.bririvex.assistant.helpcenter.HelpDialogManager;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.settings.SettingsActivity;
import net.bririvex.assistant.tasks.PressKeyTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

/**
 * Subclasses fill in the hooks onOpenRemote, handleResumeActivity and supportsSavingState.
 * onItemClick and resumeActivity are final, so every subclass keeps their flow.
 */
abstract public class RemoteActivityBase extends SchedulerActivity 
		implements ICommandNotSupportedListener, CustomToolbar.IToolbarListener, AdapterView.OnItemClickListener {

	/**
	 * True while the help dialog is open, and cleared by that dialog's dismiss listener; while it
	 * is set, the overflow menu will not open.
	 */
	private boolean fDialogShowingFlag;
	
	protected AssistantApp fTheApp;
	protected BaseFragment fCurrentRemoteView;
	/**
	 * UUID of the remote opened last, or null for none. It is written by activateRemote and
	 * restore, cleared by hideRemote and checkRemoteEnabled, and read by checkRemoteEnabled.
	 */
	protected UUID fLastActiveRemote = null;
	protected GroupManager fGroupManager;
	protected CustomToolbar fCustomToolbar;
	protected RemotesListGroupsAdapter fRemotesListGroupsAdapter;

	/**
	 * Bundle key that carries the licence text into the disabled-remote dialog; the next key
	 * carries the minimum version into the command-not-supported dialog.
	 */
	public static final String ALLOWING_LICENSES_MSG = "licences";
    public static final String VW_MIN_VERSION_ALLOWING_FEATURE = "vw_version";
	
	/**
	 * Passed to every dialog shown from this class; subclasses assign it, and the detail activity
	 * uses it to close the remote and finish.
	 */
	protected DialogInterface.OnDismissListener fOnDismissListener; 
	
	/**
	 * fShouldReconnectOnRestart is set when settings are opened and cleared on create and restart;
	 * subclasses report it from shouldReconnectOnRestart.
	 */
	protected boolean fRemotesListExpanded=true, 
		  			  fShouldReconnectOnRestart;
	protected RemotesListFragment fRemotesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fDialogShowingFlag = false;
		fTheApp = (AssistantApp)getApplication();
		fGroupManager = GroupManager.getInstance(fTheApp);
		// Runs before subclasses inflate their layouts, so each subclass repeats this lookup after
		// its own setContentView.
		fCustomToolbar = (CustomToolbar) findViewById(R.id.actual_toolbar);
		
		fShouldReconnectOnRestart = false;
		MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Remotes List Activity");		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// super.onRestart runs first, so any check it makes of shouldReconnectOnRestart still sees
		// the flag set when settings were opened; clearing it afterwards keeps later restarts from
		// reconnecting.
		fShouldReconnectOnRestart = false;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.remotes_list_activity, menu);
		final ArrayList<MenuItem> menuCollection = new ArrayList<MenuItem>();
		int i;
		// Items in the overflow group are collected for the toolbar's own dropdown and hidden from
		// the action bar. With three such items, all three show only in the custom popup.
		for (i=0; i<menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			if (mi.getGroupId() == R.id.menu_group_overflow) {
				menuCollection.add(mi);
				mi.setVisible(false);
			}
		}
		
		fCustomToolbar.setMenuDropdown( new CustomToolbar.MenuAdapter(this, menuCollection) );			
		return true;		
	}
	
	/**
	 * When this returns false, as in the master activity, nothing is saved or restored.
	 */
	protected boolean supportsSavingState( ){
		return true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		//for when user switches orientation
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState - isChangingConfig = "+Boolean.toString(isChangingConfigurations()));
		if ( supportsSavingState() == false )	return;
		RemoteDefinition currentDef;
		currentDef = fCurrentRemoteView.getRemoteDef();
		
		if (currentDef != null) 
			fLastActiveRemote = currentDef.getID();
		
		// Stores null only when there is no current remote and no earlier UUID; otherwise it
		// stores the UUID copied just above or the one kept from before.
		outState.putString("activeRemoteDef", 
				( currentDef == null ) && (fLastActiveRemote == null) ? 
						null : fLastActiveRemote.toString());
	}
	
	/**
	 * Acts only when the substate is RESTORED and then returns true. A missing key leaves
	 * fLastActiveRemote as it was.
	 */
	protected boolean restoreLastActiveRemote(Bundle savedInstanceState) {		
		if ( fActivitySubstate == SUBSTATE.RESTORED ) {
			String activeRemoteDef = savedInstanceState.getString("activeRemoteDef");
			if (activeRemoteDef !=null )
				fLastActiveRemote = UUID.fromString(activeRemoteDef);
			
			return true;
		}
		return false;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		Log.d(TAG, "onRestoreInstanceState");
		if ( supportsSavingState() == false )	return;
		// Cleared first so that a bundle without the key ends with no last remote.
		fLastActiveRemote = null;
		String activeRemoteDef = inState.getString("activeRemoteDef");
		if (activeRemoteDef !=null )
			fLastActiveRemote = UUID.fromString(activeRemoteDef);
	}
	
	/**
	 * position indexes the active remotes of the current group, and a position at or past their
	 * count does nothing. The same remote is refreshed, while a different one deactivates the old
	 * fragment and gets a fresh one from the factory.
	 */
	protected void activateRemote(int position) {
		fCustomToolbar.clearFocus();
		// Leaves ping-only mode while a remote is shown; hideRemote turns it back on.
		TasksManager.instance.setModeOnlyPing(false);
		ArrayList<RemoteDefinition> activeRemotes = fGroupManager.getActiveRemotes();
		if (position < activeRemotes.size()) {
			RemoteDefinition remDef = activeRemotes.get(position);
			boolean hasCurrent = fCurrentRemoteView != null && fCurrentRemoteView.getRemoteDef() != null;
			boolean sameRemote = hasCurrent 
					&& fCurrentRemoteView.getRemoteDef().getID().equals(remDef.getID());
			
			if (hasCurrent && !sameRemote) {
				MetricsEventHandler.trackEvent(fCurrentRemoteView.getRemoteDef().getMetricsCategory(),"quit_remote","",0);
				fCurrentRemoteView.onDeactivate();
			}
			
			// the same remote is only refreshed, any other gets a new fragment
			if (hasCurrent && sameRemote) {
				fCurrentRemoteView.refresh();
			} else {
				fCurrentRemoteView = RemoteFragmentFactory.getFragment(remDef.getID(), this);
			}
			
			// Logs an open only when the UUID differs from the stored one, so re-activating the
			// remote kept across a rotation is not counted again.
			if (!remDef.getID().equals(fLastActiveRemote)) {
				MetricsEventHandler.trackEvent("general_remotes","open_remote",remDef.getRemoteHelpName(),1);
			}
			fLastActiveRemote = remDef.getID();
			
			FragmentManager fm = getSupportFragmentManager();
			// Skips the replace when the tagged fragment is already this instance, as in the
			// refresh case, so the same fragment is not re-added.
			if (fm.findFragmentByTag("frag") != fCurrentRemoteView) {
				fm.beginTransaction()
					.replace(R.id.remoteContainer, fCurrentRemoteView, "frag")
					.commit();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (fCustomToolbar!=null) fCustomToolbar.hideAllPopups();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (fCustomToolbar!=null)	fCustomToolbar.destroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int itemId = item.getItemId();
		// CLEAR_TOP brings an existing ConnectActivity back to the top of the task and closes the
		// activities above it.
		if (itemId == R.id.remotes_list_activity_menuitem_reconnect) {
			MetricsEventHandler.trackEvent("options_main_page", "reconnect_to_server", "", 0); 
		    final Intent connectIntent = new Intent(this, ConnectActivity.class);
			connectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(connectIntent);
			MiscUIUtils.animateActivityTransition(this, false);
			return true;
		} else if (itemId == R.id.remote_info) {
			// Help opens only when no reconnect is running and neither toolbar popup is showing.
			// The item stays disabled until the dialog is dismissed, so a second tap cannot open
			// another copy.
			if (isReconnecting() == false 
				&& fCustomToolbar.isNavigationPopupShowing() == false
				&& fCustomToolbar.isMenuPopupShowing() == false) {
				fDialogShowingFlag = true;
				RemoteDefinition remCurrent = fCurrentRemoteView != null ?  fCurrentRemoteView.getRemoteDef() : null;
				
				// With a remote shown, help is about that remote; otherwise the manager is built
				// with the number 1.
				HelpDialogManager aMgr = (remCurrent != null) ? 
									new HelpDialogManager(this, remCurrent, true) :
									new HelpDialogManager(this, 1);
				
				aMgr.show();	
				item.setEnabled(false);
				
				final HelpDialogManager helpMgr = aMgr;				
				
				aMgr.setOnDismissListener(new HelpDialogManager.IDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						item.setEnabled(true);
						fDialogShowingFlag=false;
						// The listener removes itself once it has run.
						helpMgr.setOnDismissListener(null);
					}
				});
			
				forceHideKeyboard();
				MetricsEventHandler.trackEvent("navigation_bar","show_help","",0);
			}
			
			return true;
		} else if (itemId == R.id.remotes_list_activity_menuitem_settings) {
			MetricsEventHandler.trackEvent("options_main_page", "show_settings", "", 0);
			startActivityForResult(new Intent(this, SettingsActivity.class), 0);
			MiscUIUtils.animateActivityTransition(this, true);
			// Marks the coming restart after settings so shouldReconnectOnRestart answers true.
			// Changed groups come back through onActivityResult.
			fShouldReconnectOnRestart = true;
			prepareLaunchActivity();

			return true;
		} else if (itemId == R.id.remotes_list_activity_menuitem_feedback) {
                sendFeedback();
                return true;
		} else if (itemId == R.id.remotes_list_activity_menuitem_send_esc) {
			// If ping-only mode was on, it is switched off, and the key task receives the old
			// value.
			boolean onlyPing = TasksManager.instance.getModeOnlyPing();
			if ( onlyPing ) {
				TasksManager.instance.setModeOnlyPing(false);
			}
		    TasksManager.instance.execute( new PressKeyTask(onlyPing) );
		    MetricsEventHandler.trackEvent("options_main_page", "send_ESC_key", "", 0);
			return true;
		} else if (itemId == R.id.overflow_menu) {
			if (isReconnecting() == false && fDialogShowingFlag==false) {
				fCustomToolbar.clearFocus();
				fCustomToolbar.showMenu();				
				MetricsEventHandler.trackEvent("navigation_bar","show_options_menu","",1);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

    public CustomToolbar getToolbar() {
        return fCustomToolbar;
    }

    @Override
    public void onHomeClicked() {
        // do nothing
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MiscUIUtils.animateActivityTransition(this, false);
	}
	
	public UUID getLastActiveRemote() {
		return fLastActiveRemote;
	}

	private void sendFeedback() {
		final Intent send = new Intent(android.content.Intent.ACTION_SENDTO);
		send.setType("message/rfc822");
		send.setData(Uri.parse("mailto:"+getString(R.string.feedback_email)+"?subject="+getString(R.string.app_feedback_subject)));
		MetricsEventHandler.trackEvent("feedback_screen","feedback_opened","",0);
		this.startActivity(Intent.createChooser(send, null));
	}

	public void showDisabledRemoteDlg(String licenses) {
		Bundle bundle = new Bundle();
		bundle.putString(ALLOWING_LICENSES_MSG, licenses);
		showDialog(AlertDialogFragment.DIALOG.DISABLED_REMOTE, bundle, true, true, fOnDismissListener);
	}

    @Override
    public void onCommandNotSupported(String vwMinVersionAllowingFeature) {
        Bundle bundle = new Bundle();
        bundle.putString(VW_MIN_VERSION_ALLOWING_FEATURE, vwMinVersionAllowingFeature);
        showDialog(AlertDialogFragment.DIALOG.COMMAND_NOT_SUPPORTED, bundle, true, true,
                fOnDismissListener);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		// Request and result codes are ignored; only the "groupsChanged" extra matters. It sets
		// the substate to GROUPS_CHANGED, which the detail activity's onResume treats as a reason
		// to close.
		if (data!=null && data.getBooleanExtra("groupsChanged", false) == true) {
			setState(fActivityState, SUBSTATE.GROUPS_CHANGED, false);
		} 
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {	
		return onOptionsItemSelected(item);
	}

	@Override
	public final void resumeActivity(boolean userResumed) {
		super.resumeActivity(userResumed);   
		
		if (fActivityState != STATE.RESUMED)	return;
		
		Log.e(TAG,"in resumeActivity");
		
		if (TasksManager.instance.isPaused()) {
			TasksManager.instance.resume();
		} 
		
		handleResumeActivity(userResumed);
		
		if (userResumed == true
				&& fCurrentRemoteView != null 
				&& fCurrentRemoteView.isLoaded() == false) {
			fCurrentRemoteView.setActive(true);
			fCurrentRemoteView.refresh();
		}

		//show alert for dev
		if(fTheApp.getEnvDialogState()==AssistantApp.DEV_ENV_DIALOG_STATE.SHOWING_ALLOWED){			
			showDialog(AlertDialogFragment.DIALOG.DEV_ENVIRONMENT,null, true, true, fOnDismissListener);
			fTheApp.setEnvDialogState(AssistantApp.DEV_ENV_DIALOG_STATE.SHOWING_FORBIDDEN);
		}	
	}

	protected void handleResumeActivity(boolean userResumed) {}
	
	@Override
	public void onGroupSelected(int position) {
		ArrayList<RemoteGroupDefinition> vecGroups = fGroupManager.loadRemoteGroupDefinitions();
		RemoteGroupDefinition selGroupDef;
		RemoteGroupDefinition activeGroup;
		
		String nameGroup = vecGroups.get(position).getLocalizedName(this);
		fGroupManager.saveLastGroupName(nameGroup); 

		if ( ( ( fActivitySubstate == SUBSTATE.RESTARTED ) ||
			   ( fActivitySubstate == SUBSTATE.RESTORED ) ) &&
			   fRemotesListExpanded == true ) {
			setState(fActivityState, SUBSTATE.NORMAL);
		}
				
		fCustomToolbar.clearFocus();
		
		selGroupDef = fRemotesListGroupsAdapter.getItem(position);
		activeGroup = fGroupManager.getActiveGroup();
		// The active group is replaced when the selection is null or has a different UUID. Picking
		// the group that is already active only refreshes the list.
		if ((   				 selGroupDef != null 
				&&  !(activeGroup.getUUID().equals( selGroupDef.getUUID() )) 
			   )	|| ( selGroupDef == null )) {
			fGroupManager.setActiveGroup(selGroupDef);
		}
		fRemotesList.refresh();
		fRemotesListGroupsAdapter.notifyDataSetChanged();
	}

	/**
	 * Hands the toolbar whatever groups adapter is set at call time; the master creates it in
	 * onCreate, before onResume calls this.
	 */
	protected void setToolbar() {    	
    	setSupportActionBar(fCustomToolbar);
		fCustomToolbar.init(this);
		fCustomToolbar.setNavigationDropdown(fRemotesListGroupsAdapter);
		fCustomToolbar.setToolbarListener(this);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	/**
	 * Re-applies the stored active group, then picks STANDARD mode when a remote is shown and LIST
	 * mode otherwise. The flag passed to the toolbar is true only for RESTARTING with substate
	 * NORMAL or GROUPS_CHANGED. Finally it fills the adapter with all groups.
	 */
	protected void handleActiveGroup() {
		ArrayList<RemoteGroupDefinition> vecGroups = fGroupManager.loadRemoteGroupDefinitions();		
		RemoteGroupDefinition activeGroup = fGroupManager.getActiveGroup();		
		RemoteDefinition remDef; 

		fGroupManager.setActiveGroup(activeGroup);
		
		// no remote loaded but activity in non-resumed state, as don't know activity loaded remote, list
		remDef = fCurrentRemoteView != null ? fCurrentRemoteView.getRemoteDef() :
			null;
		
		fCustomToolbar.setActionBarMode(remDef != null ? CustomToolbar.MODE.STANDARD : CustomToolbar.MODE.LIST ,
				isState( STATE.RESTARTING, SUBSTATE.NORMAL ) ||
				isState( STATE.RESTARTING, SUBSTATE.GROUPS_CHANGED ));
		
		fRemotesListGroupsAdapter.addAll(vecGroups);
		fRemotesListGroupsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Closes the menu popup first, then the navigation popup, then finishes if a CONNECTING dialog
	 * is present. It returns false only when none of these applied, which lets the caller do the
	 * default back handling.
	 */
	protected boolean handleBackPress( ) {
		if (fCustomToolbar.isMenuPopupShowing()) {			
			fCustomToolbar.hideMenu();
		} else {
			if (fCustomToolbar.isNavigationPopupShowing()) {
				fCustomToolbar.hideNavigationPopup();
			} else {			
				Fragment connectDialog = getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.DIALOG.CONNECTING.name()); 
				if (connectDialog == null ) return false;
				
				MiscUIUtils.animateActivityTransition(this, false);
				finish();
			}			
		}
		
		return true;
	}
	
	/**
	 * When the last remote is not among the allowed remotes, this shows the licences that would
	 * allow it, forgets the remote and returns false.
	 */
	protected boolean checkRemoteEnabled( ) {
		if (fGroupManager.getAllowedRemotes().contains(fLastActiveRemote)  == false) {
			showDisabledRemoteDlg(MiscUtils.licencesAllowingRemote(this, fLastActiveRemote));
			fLastActiveRemote = null;
			return false;
		}
		return true;
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// tiles of remotes not allowed by the licence carry the "not_allowed" tag
		if (view.getTag() != "not_allowed") 
			onOpenRemote(position);
		else
			showDisabledRemoteDlg(MiscUtils.licencesAllowingRemote(this, fRemotesList.getDataItemUUID(position)));
	}
	
	protected void onOpenRemote(int position) {}
	
	/**
	 * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
	 * window token.
	 */
	protected void forceHideKeyboard() {
		View vCur = getCurrentFocus();
		if (vCur != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(vCur.getWindowToken(),0);
		}
	}

	@Override
	public void dismissListLoop() {
		// Not implemented here
	}

	public BaseFragment getCurrentRemote(){
		return fCurrentRemoteView;
	}

}
