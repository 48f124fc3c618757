/*
 * Shows a single remote, chosen by the "position" extra, in full screen. The activity finishes
 * itself when the settings screen reports changed groups during a restart, when the remote is not
 * allowed, or when a dialog shown here is dismissed. hideRemote is the shared teardown: it returns
 * the task manager to ping-only mode, deactivates the fragment and removes it from the fragment
 * manager.
 */
package net.bririvex.assistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import net.bririvex.assistant.StateActivity.STATE;
import net.bririvex.assistant.definitions.listeners.IRemoteDisplayer;
import net.bririvex.assistant.fragments.BaseFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CustomToolbar;

public class RemoteActivityDetail extends RemoteActivityBase implements
		IRemoteDisplayer {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotes_list_detail_layout);
		// Looked up again because the layout was only inflated on the line above.
		fCustomToolbar = (CustomToolbar) findViewById(R.id.actual_toolbar);
				
		restoreLastActiveRemote(savedInstanceState);
		
		// After recreation the fragment manager restores the tagged fragment, so it is reused and
		// onResume does not open the remote a second time.
		fCurrentRemoteView = (BaseFragment)getSupportFragmentManager().findFragmentByTag("frag");
		
		fOnDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				hideRemote();
				MiscUIUtils.finishActiviyAndAnimateTransition(RemoteActivityDetail.this);
			}
		};		
	}
	
	@Override
	protected void onResume() {
		setToolbar();
		
		// The entry at index 1 of the state history is compared with the current substate.
		// RESTARTING together with GROUPS_CHANGED drops the remote and finishes. super.onResume is
		// still called on every path, as Android requires.
		StateHistory historyState = fStateHistory.get(1);		
		if ((historyState.state == STATE.RESTARTING) &&
			 (fActivitySubstate == SUBSTATE.GROUPS_CHANGED) ) {
			hideRemote();
			MiscUIUtils.finishActiviyAndAnimateTransition(this);
			super.onResume();
			return;
		} else if (( historyState.substate == SUBSTATE.RESTORED ) &&
				   ( fActivitySubstate == SUBSTATE.GROUPS_CHANGED )) {
			// After a restore with changed groups, the remembered remote is forgotten.
			fLastActiveRemote = null;
		}
			
		// The remote is opened from the intent only when no fragment was restored; a missing extra
		// gives -1.
		if (getIntent()!=null && fCurrentRemoteView==null) {
			showRemote( getIntent().getIntExtra("position",-1) );
		}			
		
		fCustomToolbar.setActionBarMode(CustomToolbar.MODE.STANDARD, false);
		if ( checkRemoteEnabled() == false) {
			MiscUIUtils.finishActiviyAndAnimateTransition(this);
			super.onResume();
			return;
		}
		
		super.onResume();
	}
	
	@Override
	protected void handleResumeActivity(boolean userResumed) {
		// Repeats the licence check on each resume, so a remote that stopped being allowed closes
		// its dialog path.
		checkRemoteEnabled();
	}

	@Override
	protected boolean shouldReconnectOnRestart() {
		return fShouldReconnectOnRestart;
	}
	
	@Override
	public void onBackPressed() {
		if (handleBackPress() == false) {
			// Only when the fragment's onBackPressed returns true is the remote deactivated,
			// removed and the activity finished.
			if (fCurrentRemoteView.onBackPressed() == true) {
				dismissListLoop();
				hideRemote();
				super.onBackPressed();
			}		
		}
	}

	@Override
	public void dismissListLoop() {
		if (fCurrentRemoteView != null) {
			fCurrentRemoteView.onDeactivate();
		}
	}

    public void onHomeClicked() {
        hideRemote();
        MiscUIUtils.finishActiviyAndAnimateTransition(this);
    }

	@Override
	public void onGroupSelected(int position) {
		// Not implemented here
	}
	
	@Override
	public void showRemote(int position) {
		activateRemote(position);
		fCurrentRemoteView.onAnimationFinished();
	}
	
	@Override
	public void hideRemote() {
		
		// The remote is deactivated and logged only if its fragment is active. The fragment is
		// then taken from the manager by tag and removed.
		TasksManager.instance.setModeOnlyPing(true);
		fLastActiveRemote = null;
		if (fCurrentRemoteView.isActive()) {
			MetricsEventHandler.trackEvent(fCurrentRemoteView.getRemoteDef().getMetricsCategory(),"quit_remote","",0);
			fCurrentRemoteView.onDeactivate();
		}
		FragmentManager fmDialog = getSupportFragmentManager();    	
		fCurrentRemoteView = (BaseFragment)fmDialog.findFragmentByTag("frag");

		fmDialog
			.beginTransaction()
			.remove(fCurrentRemoteView)	
			.commit();
		fCurrentRemoteView = null;    	
	}
	
	protected boolean shouldCreateNewPing() {
		return false;
	}
	
	protected boolean shouldTerminateConnectionOnPause() {
		return false;
	}
	
	@Override
	protected void closeActivity() {
		// Goes back to ConnectActivity and clears the activities above it.
		final Intent connectIntent = new Intent(this, ConnectActivity.class);
		connectIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(connectIntent); 
		MiscUIUtils.animateActivityTransition(this, false);
	}
}
