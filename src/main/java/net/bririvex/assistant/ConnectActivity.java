/*
 * Shows the start screen, which offers three ways to connect: scanning a QR code once the camera
 * permission is granted, typing a host into a dialog, or reusing the last connection. Each way
 * hands a string or the stored details to ConnectionManager, and any pre-connection validation
 * failure is turned into an error dialog. Progress and completion arrive through the events
 * handler kept by the base class. onConnectionComplete marks the allowed remotes and opens the
 * phone or tablet remote screen. Shared preferences hold the first-run flag, the auto-reconnect
 * setting and a "denied" flag that changes how later camera requests behave.
 */
package net.bririvex.assistant;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;
import net.bririvex.assistant.helpcenter.HelpDialogManager;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.uiutils.MiscUIUtils;
import net.bririvex.assistant.view.CustomToolbar;
import net.bririvex.utils.MiscUtils;

public class ConnectActivity extends ConnectionEventsActivity implements View.OnClickListener, DialogInterface.OnCancelListener,
        IConnectionHandling, IDialogActionListener {
    /**
     * Request code used by every camera permission request here and matched again in
     * onRequestPermissionsResult.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 1;

    /**
     * Preference key that reads as true when absent, so the help dialog appears on the first
     * post-resume and the key is then stored as false.
     */
    private static final String FIRST_TIME_RUN = "first_time_run";

    private CustomToolbar fCustomToolbar;

    /**
     * No extra objects are kept across recreation, so both retained-object hooks are left empty.
     */
    @Override
    protected void retrieveRetainedObjects() {
    }

    @Override
    protected void setRetainedObjects() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_activity);
        // App Center is started with a secret taken from a string resource, with the analytics and
        // crash modules enabled.
        String secret = getString(R.string.app_center_secret);
        AppCenter.start(getApplication(), secret, Analytics.class, Crashes.class);

        //Setup & link the custom Toolbar
        ViewGroup toolbarContainerView = findViewById(R.id.toolbar);
        // The layout must place the CustomToolbar as the first child of the toolbar container, or
        // this cast fails.
        fCustomToolbar = (CustomToolbar) toolbarContainerView.getChildAt(0);
        setSupportActionBar(fCustomToolbar);
        fCustomToolbar.init(this);

        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Connect Activity");

        findViewById(R.id.connectButtonScanQR).setOnClickListener(this);
        findViewById(R.id.connectButtonManual).setOnClickListener(this);
        findViewById(R.id.connectButtonOldConnection).setOnClickListener(this);

        final TextView versionNumber = findViewById(R.id.connectScreenVersion);
        versionNumber.setText(R.string.app_version_string);
        // The label comes from a resource, followed by a space and the version that MiscUtils
        // reads for this context.
        versionNumber.append(" " + MiscUtils.obtainAppVersion(this));

        setupInstallGuideHyperlink();
    }

    @Override
    protected void onResume() {
        super.onResume();

        fCustomToolbar.setTitle(getResources().getText(R.string.app_name_internal));
        ConnectionManager connMgr = ConnectionManager.getInstance(getSharedPrefs());
        AssistantApp application = (AssistantApp) getApplication();
        // Auto-connect needs both the preference and the application-wide first-start flag.
        // Clearing that flag right after means that later resumes, such as returning from another
        // screen, do not reconnect.
        if (getSharedPrefs().getBoolean("app_use_last_connection", false) && application.isFirstStart())
            checkForValidationErrors(connMgr.connectWithLastConnection(this));
        application.setFirstStart(false);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        SharedPreferences prefs = getSharedPrefs();
        if (prefs.getBoolean(FIRST_TIME_RUN, true)) {
            // Null is passed because no menu item needs to be disabled while this help dialog is
            // open.
            showHelpDialog(null);
            prefs.edit().putBoolean(FIRST_TIME_RUN, false).apply();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On teardown, background drawable callbacks are detached and child views are removed
        // across the whole content tree.
        unbindDrawables(findViewById(android.R.id.content));
    }

    private void unbindDrawables(View view) {
        // AdapterView subtrees are skipped completely, because AdapterView throws on
        // removeAllViews.
        if (view instanceof AdapterView) {
            return;
        }
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.connect_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including items other than remote_info.
        if (item.getItemId() == R.id.remote_info)
            showHelpDialog(item);
        return true;
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if (viewID == R.id.connectButtonScanQR) {
            askForCameraPermission();
        } else if (viewID == R.id.connectButtonManual) {
            MetricsEventHandler.trackEvent("connection_screen", "connect_manually", "", 0L);
            showManualConnectionDlg();
        } else if (viewID == R.id.connectButtonOldConnection) {
            MetricsEventHandler.trackEvent("connection_screen", "connect_with_last_connection", "", 0L);
            ConnectionManager connMgr = ConnectionManager.getInstance(getSharedPrefs());
            checkForValidationErrors(connMgr.connectWithLastConnection(this));
        }
    }

    private void askForCameraPermission() {
        // Three cases. If the permission is already granted, the scanner opens. If a rationale
        // should be shown, an explanation dialog appears and the permission is requested when it
        // is cancelled or its positive button is pressed (see onButtonPressed). Otherwise the
        // permission is requested directly, unless an earlier refusal was recorded, in which case
        // a dialog points to the settings.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openQRCodeScanner();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(DIALOG.CAMERA_PERMISSION_EXPLANATION);
            dialogFragment.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            ActivityCompat.requestPermissions(ConnectActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    CAMERA_PERMISSION_REQUEST);
                        }
                    }
            );
            dialogFragment.show(getSupportFragmentManager(), DIALOG.CAMERA_PERMISSION_EXPLANATION.name());
        } else {
            // The "denied" flag is written in onRequestPermissionsResult after a refusal. Once it
            // is set and no rationale is offered, the system prompt is no longer shown.
            boolean denied = getSharedPrefs().getBoolean("denied", false);
            if (!denied)
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
            else
                AlertDialogFragment.newInstance(DIALOG.CAMERA_PERMISSION_FROM_SETTINGS).show(getSupportFragmentManager(), DIALOG.CAMERA_PERMISSION_FROM_SETTINGS.name());
        }
    }

    /*
     *  PUBLIC INTERFACE METHODS
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST: {
                // Only one permission is requested, so only the first result is read. An
                // interrupted request delivers no results and changes nothing.
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openQRCodeScanner();
                } else {
                    // A refusal is recorded so that askForCameraPermission can later switch to the
                    // settings dialog.
                    MetricsEventHandler.trackEvent("connection_screen", "permission_deny", "camera_permission_denied", 0L);
                    SharedPreferences.Editor editor = getSharedPrefs().edit();
                    editor.putBoolean("denied", true);
                    editor.apply();
                }
            }
        }
    }

    private void openQRCodeScanner() {
        MetricsEventHandler.trackEvent("connection_screen", "connect_with_QR", "", 0L);
        Intent i = new Intent(this, QRCodeScannerActivity.class);

        // Request code 0 is never checked. onActivityResult reacts to any RESULT_OK that carries
        // data.
        startActivityForResult(i, 0);
    }

    public void showManualConnectionDlg() {
        showDialog(DIALOG.MANUAL_CONNECTION, null, false, true, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // A result with no Intent, for example a scan that was backed out of, is ignored.
        if (i == null)
            return;
        if (resultCode == RESULT_OK) {
            String sContents = i.getStringExtra("contents");

            // A new events handler is installed, and registered with ConnectionManager when the
            // retained fragment exists, before connecting with the scanned "contents" text.
            setupConnectionHandler();
            ConnectionManager connMgr = ConnectionManager.getInstance(getSharedPrefs());
            checkForValidationErrors(connMgr.connectWithString(sContents, this));
        }
    }

    private void setupInstallGuideHyperlink() {
        // Turns the span of the note from "Mac" through the end of "Windows" into a single link.
        // For example, "Install on Mac or Windows" becomes "Install on <a href=URL>Mac or
        // Windows</a>".
        final String url = MiscUtils.getTierUrl(getString(R.string.remote_install_guide_url));
        final String linkString = "<a href=" + url + ">%s</a>";
        final String noteText = getString(R.string.connection_main_note);
        final String macTag = "Mac", pcTag = "Windows";
        final int startMac = noteText.indexOf(macTag), startPc = noteText.indexOf(pcTag), endPc = startPc + pcTag.length();
        TextView guideLinkTxt = findViewById(R.id.main_note);
        // If either word is missing, the note keeps its layout text, but the link movement method
        // is still set.
        if (startMac != -1 && startPc != -1) {
            String toReplace = noteText.substring(startMac, endPc);
            String finalText = noteText.replace(toReplace, String.format(linkString, toReplace));
            guideLinkTxt.setLinkTextColor(getResources().getColor(R.color.connectScreenLinksColor));
            guideLinkTxt.setText(Html.fromHtml(finalText));
        }
        guideLinkTxt.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Only these three groups of failures show a dialog. Any other result, such as a successful
     * start, does nothing here.
     */
    private void checkForValidationErrors(ConnectionManager.PRE_CONNECTION_RESULT res) {
        switch (res) {
            case NO_CONNECTION_INFO:
                showErrorDlg(DIALOG.NO_CONNECTION_INFO);
                break;
            case ILLEGAL_STRING:
            case IP_NOT_VALID:
            case PORT_NOT_VALID:
                showErrorDlg(DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
                break;
        }
    }

    @Override
    public void onConnectionComplete() {
        // The allowed remotes are marked before the progress dialog closes and the remote screen
        // opens.
        GroupManager groupMgr = GroupManager.getInstance((AssistantApp) getApplicationContext());
        groupMgr.markAllowedRemotes();
        dismissConnecitonProgressDialog();
        // The phone or tablet remote activity is chosen from the selected_configuration string
        // resource.
        Intent i = MiscUtils.isPhoneLayout(getString(R.string.selected_configuration)) ? new Intent(this, RemoteActivityMaster.class) : new Intent(this, RemoteActivityTablet.class);
        startActivity(i);
        MiscUIUtils.animateActivityTransition(this, true);
    }

    @Override
    public void showVersionMismatchDialog(Bundle iBundle) {
        // The progress dialog is closed first, so it does not stay up under the version mismatch
        // dialog, which cannot be cancelled.
        dismissConnecitonProgressDialog();
        super.showVersionMismatchDialog(iBundle);
    }

    public void showHelpDialog(MenuItem item) {
        final HelpDialogManager helpMgr = new HelpDialogManager(this, 3);
        helpMgr.show();
        MetricsEventHandler.trackEvent("connection_screen", "show_help", "", 0L);
        // When the dialog is opened from the menu, the item stays disabled until the dialog is
        // dismissed, so help cannot be opened twice. The dismiss listener then removes itself.
        if (item != null) {
            item.setEnabled(false);
            helpMgr.setOnDismissListener(new HelpDialogManager.IDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    item.setEnabled(true);
                    helpMgr.setOnDismissListener(null);
                }
            });
        }
    }

    @Override
    public void onButtonPressed(BUTTON button, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        // The permission is requested on a positive button press only while the camera explanation
        // fragment is still attached. Other dialogs routed here are ignored.
        AlertDialogFragment permissionExplanationFrag = (AlertDialogFragment) fm.findFragmentByTag(DIALOG.CAMERA_PERMISSION_EXPLANATION.name());
        if (permissionExplanationFrag != null && button == BUTTON.POSITIVE)
            ActivityCompat.requestPermissions(ConnectActivity.this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
    }

    /**
     * Handles the manual connection dialog's buttons and its keyboard GO action. setDialogFragment
     * must be called before any connect, because connectUsingInput gets the activity from that
     * fragment.
     */
    public static class ManualConnectionDlgHandler implements DialogInterface.OnClickListener, TextView.OnEditorActionListener {

        final EditText fEditText;
        AlertDialogFragment fDialogFragment = null;

        public ManualConnectionDlgHandler(EditText iHostEditText) {
            fEditText = iHostEditText;
            // Places the cursor after any prefilled host text.
            if (fEditText.getText() != null)
                fEditText.setSelection(fEditText.getText().length());
        }

        public void setDialogFragment(AlertDialogFragment iDlgFragment) {
            fDialogFragment = iDlgFragment;
        }

        @Override
        public boolean onEditorAction(TextView iView, int iActionId, KeyEvent iKeyEvent) {
            boolean handled = false;
            // Only the GO action is consumed. Any other action returns false, so the editor's
            // default handling still runs.
            if (iActionId == EditorInfo.IME_ACTION_GO) {
                if (fEditText.getText() != null)
                    connectUsingInput();
                if (fDialogFragment != null)
                    fDialogFragment.dismiss();
                handled = true;
            }
            return handled;
        }

        @Override
        public void onClick(DialogInterface iDialog, int iWhich) {
            if (iWhich == DialogInterface.BUTTON_POSITIVE) {
                if (fEditText.getText() != null)
                    connectUsingInput();
            }

            // The dialog closes for every button, not just the positive one.
            iDialog.dismiss();
        }

        private void connectUsingInput() {
            String hostString = fEditText.getText().toString();
            // The fragment must be attached to a ConnectActivity, since its results are sent
            // through that activity's checkForValidationErrors.
            ConnectActivity parent = (ConnectActivity) fDialogFragment.getActivity();
            ConnectionManager connMgr = ConnectionManager.getInstance(parent.getSharedPrefs());
            parent.checkForValidationErrors(connMgr.connectWithString(hostString, parent));
        }
    }
}
