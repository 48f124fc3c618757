/*
 * Keeps a connection-aware activity's ping and disruption handlers in step with the Android
 * lifecycle and a four-value connection state. onPostResume and onConnectionComplete move to
 * ACTIVE_UI and call resumeActivity, which registers both handlers with ConnectionManager and
 * starts pinging. onPause either tears everything down or, during a configuration change, only
 * pauses the handlers; they live in the retained data fragment and are picked up again by
 * retrieveRetainedObjects. The handlers report back through the stability callbacks: unstable
 * shows a spinner, stabilized hides it, and lost kills everything and blocks the screen with a
 * dialog. Subclasses tune teardown, reconnect and ping creation through the should* hooks and must
 * supply dismissListLoop.
 */
package net.bririvex.assistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.utils.Log;

/**=====================================================================================
 * Activity for handling connection disruptions and events
 */

public abstract class SchedulerActivity extends ConnectionEventsActivity implements IReconnect, IConnectionStabilityListener {

    /**
     * ACTIVE_NO_UI is set on pause and from the start; ACTIVE_UI after a resume or a completed
     * connection; RECONNECTING while connectWithLastConnection runs; BLOCKED while the
     * connection-lost dialog is up, which isDialogShown reports.
     */
    private enum STATE {ACTIVE_UI, ACTIVE_NO_UI, RECONNECTING, BLOCKED} // state of the app as REGARDS the connection

    // bundle key for retaining instance
    public static final String CHANGING_CONFIG = "changing_config";
    /**
     * Key under which fState is serialized in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    public static final String CONNECTION_STATE = "state";

    /**
     * True from an onCreate that follows a configuration change until the next onPostResume or
     * onConnectionComplete clears it; while set, resumeActivity skips startPing.
     */
    private boolean fPostConfigChange = false;
    private STATE fState = STATE.ACTIVE_NO_UI; // default state is no UI and not sending pings

    /**
     * onCreate
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the flag that onSaveInstanceState wrote from isChangingConfigurations(); a fresh
        // start with a null bundle, or a save made for any other reason, gives false.
        fPostConfigChange = (savedInstanceState != null) && savedInstanceState.getBoolean(CHANGING_CONFIG, false);
    }

    /**
     * onRestart
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(this, "reconnectWithOldConnection");
        // Default hook returns true, so every restart reconnects, and the state stays RECONNECTING
        // until onConnectionComplete.
        if (shouldReconnectOnRestart()) {
            reconnectWithOldConnection();
        }
    }

    /**
     * onPostResume
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Only ACTIVE_NO_UI is promoted, so a resume while RECONNECTING or BLOCKED does not start
        // pinging; in the reconnect case onConnectionComplete resumes instead.
        if (fState == STATE.ACTIVE_NO_UI) {
            fState = STATE.ACTIVE_UI;
        }

        // After a configuration change the handlers are resumed whatever the state, and
        // resumeActivity(false) skips startPing because the flag is still set at this point.
        if (fPostConfigChange || (fState == STATE.ACTIVE_UI)) {
            Log.d(this, "onPostResume - setting up ping");
            resumeActivity(false);
        }

        // Cleared only after resumeActivity has read it.
        fPostConfigChange = false;
    }

    /**
     * onPause
     */
    @Override
    protected void onPause() {
        super.onPause();
        fState = STATE.ACTIVE_NO_UI;
        // A real pause tears the connection down by default and stops the list loop; a
        // configuration change only pauses both handlers and detaches this activity as their
        // listener, so the retained instances survive for the new activity.
        if (!isChangingConfigurations()) {
            if (shouldTerminateConnectionOnPause()) {
                killEverything();
            }
            dismissListLoop();
        } else {
            pauseDisruptionHandler(fPingHandler);
            pauseDisruptionHandler(fConnectionDisruptionHandler);
        }
        Log.v(this, "onPause - isChangingConfigurations = " + isChangingConfigurations());

    }

    /**
     * onRestoreInstanceState
     *
     * @param savedInstanceState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs before onPostResume, so that method's promotion to ACTIVE_UI applies to the
        // restored value.
        fState = (STATE) savedInstanceState.getSerializable(CONNECTION_STATE);
    }

    /**
     * onSaveInstanceState
     *
     * @param outState
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Non-help dialogs are closed only when the save is not for a configuration change.
        if (!isChangingConfigurations()) {
            closeAllNonHelpDialogs();
        }
        super.onSaveInstanceState(outState);
        outState.putSerializable(CONNECTION_STATE, fState);
        // Read back in onCreate as fPostConfigChange.
        outState.putBoolean(CHANGING_CONFIG, isChangingConfigurations());
    }


    /**
     * onClick
     *
     * @param dialog
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button also opens the troubleshooting guide; every button dismisses the
        // dialog and finishes the activity.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            openConnTroubleshootingGuide();
        }
        dialog.dismiss();
        closeActivity();
    }

    /**
     * close the activity animated
     */
    protected void closeActivity() {
        MiscUIUtils.finishActiviyAndAnimateTransition(this);
    }

    /**
     * onCancel
     *
     * @param dialog
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        closeActivity();
    }

    /**
     * onConnectionComplete
     * called when the connection attempt has been made
     */
    @Override
    public void onConnectionComplete() {
        Log.w(this, "Connection COMPLETE");
        // A completion that arrives right after a configuration change leaves the state as it is;
        // otherwise it becomes ACTIVE_UI and resumeActivity(true) runs. Either way the flag is
        // cleared.
        if (!fPostConfigChange) {
            fState = STATE.ACTIVE_UI;
        }
        fPostConfigChange = false;
        dismissConnecitonProgressDialog();
        if (fState == STATE.ACTIVE_UI) {
            Log.w(this, "onConnectionComplete - resuming activity");
            resumeActivity(true);
        }
    }

    /**
     * resumeActivity
     */
    public void resumeActivity(boolean newConnection) {
        Log.d(this, "resumeActivity", fPostConfigChange, newConnection);

        // The ping handler is registered before startPing is called.
        setupPing();
        if (!fPostConfigChange) {
            ConnectionManager.getInstance(getSharedPrefs()).startPing();
        }
        // Reuses the retained disruption handler if there is one, or creates it, then registers it
        // with ConnectionManager.
        fConnectionDisruptionHandler = setupDisruptionHandler(fConnectionDisruptionHandler);
        ConnectionManager.getInstance(getSharedPrefs()).setDisruptionHandler(fConnectionDisruptionHandler);
    }

    /**
     * onVersionMismatchDialogDismissed
     */
    @Override
    public void onVersionMismatchDialogDismissed() {
        closeActivity();
    }

    /**
     * setupPing
     */
    private void setupPing() {
        Log.v(this, "setupPing CALLED");
        fPingHandler = setupDisruptionHandler(fPingHandler);
        SharedPreferences sharedPrefs = getSharedPrefs();
        ConnectionManager.getInstance(sharedPrefs).setPingHandler(fPingHandler);
        // Passes the subclass hook through; the default is true.
        ConnectionManager.getInstance(sharedPrefs).getPingConnection_OnThread(shouldCreateNewPing());
    }

    /**
     * prepareLaunchActivity
     */
    protected void prepareLaunchActivity() {
        // With the default hook onPause already tears down, so this does nothing; a subclass
        // returning false tears down here before launching instead.
        if (!shouldTerminateConnectionOnPause()) {
            killEverything();
        }
    }

    /**
     * killEverything
     */
    private void killEverything() {
        Log.w(this, "KILL EVERYTHING");
        // terminateDisruptionHandler returns null, so both fields are cleared and a later
        // resumeActivity creates fresh handlers.
        fPingHandler = terminateDisruptionHandler(fPingHandler);
        fConnectionDisruptionHandler = terminateDisruptionHandler(fConnectionDisruptionHandler);
        // The ping handler is unregistered before the ping is killed.
        ConnectionManager.getInstance(getSharedPrefs()).setPingHandler(null);
        ConnectionManager.getInstance(getSharedPrefs()).killPing();
        TasksManager.instance.suspend();
    }

    /**
     * setupDisruptionHandler
     */
    private ConnectionDisruptionHandler setupDisruptionHandler(ConnectionDisruptionHandler pingHandler) {
        Log.d(this, "setupDisruptionHandler");
        // A null argument gets a new handler bound to this activity; in both cases the listener is
        // attached and the handler resumed.
        if (pingHandler == null) {
            pingHandler = new ConnectionDisruptionHandler(this);
        }
        resumeDisruptionHandler(pingHandler);
        return pingHandler;
    }

    /**
     * resumeDisruptionHandler
     */
    private void resumeDisruptionHandler(ConnectionDisruptionHandler pingHandler) {
        Log.d(this, "resumeDisruptionHandler");
        pingHandler.setConnectionStabilityListener(this);
        pingHandler.resume();
    }

    /**
     * pauseDisruptionHandler
     */
    private void pauseDisruptionHandler(ConnectionDisruptionHandler pingHandler) {
        // Null-safe: pausing before any handler exists does nothing.
        if (pingHandler != null) {
            Log.d(this, "pauseDisruptionHandler");
            pingHandler.pause();
            pingHandler.setConnectionStabilityListener(null);
        }
    }

    /**
     * terminateDisruptionHandler; always returns null so the caller can clear its reference
     */
    private ConnectionDisruptionHandler terminateDisruptionHandler(ConnectionDisruptionHandler pingHandler) {
        if (pingHandler != null) {
            Log.d(this, "terminateDisruptionHandler");
            pingHandler.setConnectionStabilityListener(null);
            pingHandler.removeCallbacksAndMessages(null);
        }
        return null;
    }

    /**
     * reconnect using the last connection
     */
    @Override
    public void reconnectWithOldConnection() {
        Log.w(this, "RECONNECTING");
        // Set before connecting, so isReconnecting is true for the whole attempt and onPostResume
        // won't start pinging.
        fState = STATE.RECONNECTING;
        ConnectionManager.getInstance(getSharedPrefs()).connectWithLastConnection(this);
    }

    /**
     * returnToConnectionScreen
     */
    @Override
    public void returnToConnectionScreen() {
        fState = STATE.ACTIVE_NO_UI;
        Intent intent = new Intent(this, ConnectActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing ConnectActivity in the task and removes
        // activities above it; this activity then finishes itself.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        closeActivity();
    }


    /**================================ CONNECTION DISRUPTION STUFF ====================================
     */
    private ConnectionDisruptionHandler fPingHandler;
    private ConnectionDisruptionHandler fConnectionDisruptionHandler;

    /**
     * save retained objects to retained data fragment. objects persist through orientation change
     * and must only be creating and saved in one place in the activity
     */
    @Override
    protected void setRetainedObjects() {
        // Creates new handler instances, replacing whatever the fields held, and stores them in
        // the data fragment.
        setRetainedPingHandler();
        setRetainedDisruptionHandler();
    }

    /**
     * setRetainedPingHandler
     */
    private void setRetainedPingHandler() {
        fPingHandler = new ConnectionDisruptionHandler(this);
        getDataFragment().setPingHandler(fPingHandler);
    }

    /**
     * setRetainedDisruptionHandler
     */
    private void setRetainedDisruptionHandler() {
        fConnectionDisruptionHandler = new ConnectionDisruptionHandler(this);
        getDataFragment().setDisruptionsHandler(fConnectionDisruptionHandler);
    }

    /**
     * retrieve retained objects from retained data fragment, which will have persisted.
     */
    @Override
    protected void retrieveRetainedObjects() {
        // A handler missing from the fragment is replaced by a newly created, retained one rather
        // than left null.
        fPingHandler = getDataFragment().getPingHandler();
        Log.v(this, "retrieveRetainedObjects", fPingHandler);
        if (fPingHandler != null) {
            resumeDisruptionHandler(fPingHandler); // re-establish the listener
        } else {
            Log.w(this, "fPingHandler is null in retrieveRetainedObjects, creating new one");
            setRetainedPingHandler();
        }
        fConnectionDisruptionHandler = getDataFragment().getDisruptionsHandler();
        if (fConnectionDisruptionHandler != null) {
            resumeDisruptionHandler(fConnectionDisruptionHandler);
        } else {
            Log.w(this, "fPingHandler is null in retrieveRetainedObjects, creating new one");
            setRetainedDisruptionHandler();
        }
    }


    /**
     * onConnectionUnstable
     * indicate with spinner
     */
    @Override
    public void onConnectionUnstable() { // add dialog
        // Added under the CONNECTING name, which hideSpinnerDialog uses to find it;
        // commitAllowingStateLoss lets this run even after instance state was saved.
        AlertDialogFragment fragment = AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG.CONNECTING);
        getSupportFragmentManager().beginTransaction().add(fragment, AlertDialogFragment.DIALOG.CONNECTING.name())
                .commitAllowingStateLoss(); // show spinner dialog
    }

    /**
     * onConnectionStabilized
     * Called when a pending ping connection succeed
     */
    @Override
    public void onConnectionStabilized() {
        hideSpinnerDialog();
    }

    /**
     * onConnectionLost
     */
    @Override
    public void onConnectionLost() {
        // Ignored unless ACTIVE_UI, so a loss reported while reconnecting, paused or already
        // blocked shows no second dialog.
        if (fState != STATE.ACTIVE_UI) {
            Log.e(this, "onConnectionLost called when state is not ACTIVE_UI, current state is " + fState.name());
            return;
        }
        // Spinner hidden and connection torn down before showConnectionLostDialog moves the state
        // to BLOCKED.
        hideSpinnerDialog();
        killEverything();
        dismissListLoop();
        showConnectionLostDialog();
    }

    /**
     * hideSpinnerDialog: hide the spinner dialog
     */
    private void hideSpinnerDialog() {
        // Null when no spinner is showing, in which case nothing happens.
        DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(AlertDialogFragment.DIALOG.CONNECTING.name());
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }

    /**
     * dismissListLoop
     */
    public abstract void dismissListLoop();

    /**
     * showConnectionLostDialog
     */
    private void showConnectionLostDialog() {
        // BLOCKED is set before the dialog appears, so isDialogShown is already true and later
        // onConnectionLost calls are ignored.
        fState = STATE.BLOCKED;
        MetricsEventHandler.trackEvent("connection_dialog", "connection_lost", "", 0L);
        showDialog(AlertDialogFragment.DIALOG.CONNECTION_LOST, null, false, false, null);
    }

    /**
     * identify whether or not a dialog is being shown
     */
    public boolean isDialogShown() {
        // True only in BLOCKED, the state set by showConnectionLostDialog.
        return fState == STATE.BLOCKED;
    }

    /**
     * isReconnecting
     */
    protected boolean isReconnecting() {
        return fState == STATE.RECONNECTING;
    }


    /**
     * whether to reconnect on restart; subclasses may override
     */
    protected boolean shouldReconnectOnRestart() {
        return true;
    }

    /**
     * whether to kill the connection on pause; subclasses may override
     */
    protected boolean shouldTerminateConnectionOnPause() {
        // Default true: onPause tears the connection down and prepareLaunchActivity does nothing;
        // false reverses both.
        return true;
    }

    /**
     * whether to create a new ping connection; subclasses may override
     */
    protected boolean shouldCreateNewPing() {
        return true;
    }
}
