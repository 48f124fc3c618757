package net.bririvex.assistant;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;

import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;
import net.bririvex.assistant.handlers.ConnectionEventsHandler;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

/**
 * This abstract class is the base class that all activities which require operations related to the connection classes
 * should extend in order to get all the connection related functionality.
 */
public abstract class ConnectionEventsActivity extends StateActivity implements IConnectionHandling,
        DialogInterface.OnCancelListener, DialogInterface.OnClickListener, VersionCheckManager, IDialogManipulator {

    protected static final String TAG = ConnectionEventsActivity.class.getSimpleName();

    /**
     * Saved-state keys. The connection result is always saved; dialog tags are saved only during a
     * configuration change.
     */
    private static final String CONNECTION_RESULT = "connection_result";
    private static final String DIALOG_TAGS = "dialog_tags";
    /**
     * Assigned in onCreate and null before it.
     */
    private SharedPreferences fSharedPrefs = null;
    private RetainedFragment fDataFragment;
    private ConnectionEventsHandler fConnectionEventsHandler = null;
    private boolean fConnectionResult = false;
    private ArrayList<String> fDialogTags = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        fSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Objects are restored first, so the manager below receives the handler belonging to this
        // activity instance.
        retrievePreviousObjects();
        ConnectionManager connMgr = ConnectionManager.getInstance(fSharedPrefs);
        //Reset this in case activity was recreated because of orientation change etc
        connMgr.resetConnectionEventsHandler(fConnectionEventsHandler);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");

        super.onPause();
        if (fConnectionEventsHandler != null) {
            fConnectionEventsHandler.pause();
            //Because of the state management of activities, we need to avoid leaking context.
            //Activity might be recreated but the singleton doesn't know that
            fConnectionEventsHandler.setActivity(null);
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");

        // The handler is cleared or kept after super.onStop, depending on whether the
        // configuration is changing.
        super.onStop();

        //If activity is restarting but not because of orientation changes, dispose of handler
        if (!isChangingConfigurations()) {
            if (fConnectionEventsHandler != null) {
                fConnectionEventsHandler.removeCallbacksAndMessages(null);
                //Because of the state management of activities and the singleton pattern, we need to avoid leaking context.
                fConnectionEventsHandler = null;
            }
        }
        //If we are losing the activity reference because of orientation, save reference
        else
            fDataFragment.setConnHandler(fConnectionEventsHandler);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop dropped the handler unless the configuration was changing, so a new one is
        // created on restart.
        setupConnectionHandler();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CONNECTION_RESULT, fConnectionResult);
        //Save dialog tags only when the activity is recreated because of a configuration change
        if (isChangingConfigurations())
            outState.putStringArrayList(DIALOG_TAGS, fDialogTags);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fConnectionResult = savedInstanceState.getBoolean(CONNECTION_RESULT, false);
        ArrayList<String> tags = savedInstanceState.getStringArrayList(DIALOG_TAGS);
        // A bundle saved outside a configuration change holds no tags, so the list starts empty.
        fDialogTags = (tags != null) ? tags : new ArrayList<String>();
    }

    protected abstract void retrieveRetainedObjects();

    protected abstract void setRetainedObjects();

    /*
     * "PRIVATE" METHODS BEGIN
     */

    /**
     * Used when connection to remote is in progress and the user leaves this activity before the connection has been established.
     * Should retain essential objects that will be used in receiving connection handler methods. Will be used in {@link net.bririvex.assistant.handlers.ConnectionEventsHandler#setActivity(ConnectionEventsActivity)}.
     */
    protected void retrievePreviousObjects() {
        // The fragment tagged "handlersRetainer" keeps the handler across recreation. On first use
        // it is created with a new handler. Later, the stored handler is reattached to this
        // activity and resumed.
        FragmentManager fManager = getSupportFragmentManager();
        fDataFragment = (RetainedFragment) fManager.findFragmentByTag("handlersRetainer");
        if (fDataFragment == null) {
            fDataFragment = new RetainedFragment();
            // commit runs asynchronously, but fDataFragment is already set, so
            // setupConnectionHandler stores the handler in it.
            fManager.beginTransaction().add(fDataFragment, "handlersRetainer").commit();
            setupConnectionHandler();
            setRetainedObjects();
        } else {
            fConnectionEventsHandler = fDataFragment.getConnHandler();
            if (fConnectionEventsHandler != null) {
                fConnectionEventsHandler.setActivity(this);
                fConnectionEventsHandler.resume();
            } else {
                setupConnectionHandler();
            }
            retrieveRetainedObjects();
        }
    }

    /**
     * Used whenever the connection handler needs to be set up for all connection events (except when the activity is recreated because of orientation changes).
     */
    protected void setupConnectionHandler() {
        // This always replaces the handler. Before the first onPostResume, fDataFragment is null,
        // so the handler stays only in this field until retrievePreviousObjects registers one.
        fConnectionEventsHandler = new ConnectionEventsHandler(this);
        if (fDataFragment != null) {
            fDataFragment.setConnHandler(fConnectionEventsHandler);
            ConnectionManager connMgr = ConnectionManager.getInstance(fSharedPrefs);
            connMgr.resetConnectionEventsHandler(fConnectionEventsHandler);
        }
    }

    /*
     * "PRIVATE" METHODS END
     */

    /*
     *  ICONNECTION HANDLING INTERFACE METHODS BEGIN
     */

    @Override
    public void showProgressDlg() {
        String msg = getString((R.string.connection_initialize_progress_dlg));
        Bundle iBundle = new Bundle();
        iBundle.putString("message", msg);
        FragmentManager fm = getSupportFragmentManager();
        DialogFragment connProgDlgFrag = (DialogFragment) fm.findFragmentByTag(DIALOG.INIT_CONNECTION.name());
        // An existing progress dialog is kept, so repeated calls never stack a second one.
        if (connProgDlgFrag == null) {
            DialogFragment dialogFragment = AlertDialogFragment.newInstance(DIALOG.INIT_CONNECTION, iBundle);
            dialogFragment.show(fm, DIALOG.INIT_CONNECTION.name());
        }
    }

    @Override
    public void showConnectionErrorDlg() {
        showErrorDlg(DIALOG.NO_CONNECTION_INFO);
    }

    public void showErrorDlg(DIALOG iErrorDlgType) {
        boolean cancelable = true;
        // Only these two types show a dialog; any other type returns without showing one.
        switch (iErrorDlgType) {
            case CONN_COULD_NOT_BE_ESTABLISHED:
                //If inside SchedulerActivity, dialog should NOT be cancelable cause it carries important information about failed operations
                cancelable = !(this instanceof SchedulerActivity);

                DialogFragment connProgDlgFrag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG.INIT_CONNECTION.name());
                if (connProgDlgFrag != null)
                    connProgDlgFrag.dismiss();
            // Also reached by fall-through from the case above, so both types record the same
            // event.
            case NO_CONNECTION_INFO:
                MetricsEventHandler.trackEvent("connection_dialog", "cannot_connect", "", 0L);
                break;
            default:
                return;
        }
        // The cancelable value is used both for the cancel listener and for touching outside the
        // dialog.
        showDialog(iErrorDlgType, null, cancelable, cancelable, null);
    }

    @Override
    public void showVersionMismatchDialog(Bundle iBundle) {
        MetricsEventHandler.trackEvent("connection_dialog", "connection_version_incompatible", "", 0L);
        showDialog(DIALOG.VERSION_INCOMPATIBLE, iBundle, false, false, null);
    }

    protected void showDialog(DIALOG iType, Bundle iBundle, boolean iSetOnCancelListener, boolean iSetOnTouchOutsideListener, DialogInterface.OnDismissListener iDismissListener) {
        FragmentManager fm = getSupportFragmentManager();
        MiscUIUtils.showDialog(this, fm, iBundle, iType, iSetOnCancelListener, iSetOnTouchOutsideListener, null, -1, iDismissListener);
    }

    public void showCloseModalDialog() {
        Log.w(TAG, "CLOSE ALL MODAL DIALOGS");
        showDialog(DIALOG.CLOSE_ALL_MODAL, null, false, true, null);
    }

    public void dismissCloseModalDialog(boolean iAbortConnection) {
        // The connection sequence is stopped before the dialog is closed.
        if (iAbortConnection) {
            ConnectionManager connMgr = ConnectionManager.getInstance(fSharedPrefs);
            connMgr.stopConnectionSequence();
        }

        FragmentManager fm = getSupportFragmentManager();
        AlertDialogFragment closeAllModalDlgFrag = (AlertDialogFragment) fm.findFragmentByTag(DIALOG.CLOSE_ALL_MODAL.name());
        if (closeAllModalDlgFrag != null)
            closeAllModalDlgFrag.dismiss();

    }

    /*
     * ICONNECTION HANDLING INTERFACE METHODS END
     */

    /*
     *  LISTENERS METHODS BEGIN
     */

    @Override
    public void onClick(DialogInterface iDialog, int iWhich) {
        // The negative button opens the troubleshooting guide, and every button dismisses the
        // dialog.
        switch (iWhich) {
            case DialogInterface.BUTTON_NEGATIVE:
                openConnTroubleshootingGuide();
                iDialog.dismiss();
                break;
            default:
                iDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCancel(DialogInterface iDialog) {
        ConnectionManager connMgr = ConnectionManager.getInstance(fSharedPrefs);
        // Cancelling a dialog that uses this listener clears the result and stops the connection
        // attempt.
        fConnectionResult = false;
        connMgr.stopConnectionSequence();
    }

    /*
     *  LISTENERS METHODS END
     */

    /*
     * UI Methods (ON-OFF)
     */
    public void openConnTroubleshootingGuide() {
        String troubleshootingUrl = getString(R.string.remote_connection_troubleshooting_url);
        troubleshootingUrl = MiscUtils.getTierUrl(troubleshootingUrl);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(troubleshootingUrl));

        startActivity(browserIntent);
    }

    public void dismissConnecitonProgressDialog() {
        DialogFragment connProgDlgFrag = (DialogFragment) getSupportFragmentManager().findFragmentByTag(DIALOG.INIT_CONNECTION.name());
        if (connProgDlgFrag != null)
            connProgDlgFrag.dismiss();
    }

    @Override
    public void addDialogTag(String iDlgTag) {
        // Registering a tag first closes dialogs already tracked in fDialogTags. A null tag only
        // closes them.
        closeAllNonHelpDialogs();
        if (iDlgTag != null) {
            fDialogTags.add(iDlgTag);
        }
    }

    protected void closeAllNonHelpDialogs() {
        MiscUIUtils.dismissOpenDialogs(fDialogTags, getSupportFragmentManager());
    }

    /*
     * Getters - Setters
     */

    public SharedPreferences getSharedPrefs() {
        return fSharedPrefs;
    }

    public RetainedFragment getDataFragment() {
        return fDataFragment;
    }

    public ConnectionEventsHandler getConnectionEventsHandler() {
        return fConnectionEventsHandler;
    }

    public void onVersionMismatchDialogDismissed() {

    }
}
