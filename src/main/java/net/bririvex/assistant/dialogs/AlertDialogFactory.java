/*
 * Builds the AlertDialog for each kind named by AlertDialogFragment.DIALOG: newAlertDialog
 * dispatches to one private builder per kind, passing the hosting DialogFragment. Each builder
 * reads its inputs from the fragment's argument Bundle and its host activity, and casts that
 * activity (or the target fragment) to the type whose callbacks its buttons call. Several builders
 * return null when the host activity has the wrong type or when arguments are missing. Some
 * builders also write keys back into the same argument Bundle, such as cancel flags, dialog size
 * or the text typed so far, so values set during creation and editing travel with the fragment's
 * arguments.
 */
package net.bririvex.assistant.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Locale;

import net.bririvex.assistant.ConnectActivity;
import net.bririvex.assistant.ConnectionEventsActivity;
import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityBase;
import net.bririvex.assistant.SchedulerActivity;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.definitions.listeners.IDialogActionListener;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.settings.PageRemoteGroupsSettingsFragment;
import net.bririvex.assistant.stub.TextWatcherStub;
import net.bririvex.assistant.tasks.GetCameraListTask;
import net.bririvex.assistant.tasks.RemotelyOpenUrlTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.MiscUtils;
import net.bririvex.utils.ReorderableListView;

public class AlertDialogFactory {

    /**
     * Maps the requested kind to its builder and returns that builder's result unchanged, which
     * may itself be null. A kind with no case falls through to null. A null dialog makes the enum
     * switch throw NullPointerException before any builder runs.
     */
    public static AlertDialog newAlertDialog(DialogFragment f, AlertDialogFragment.DIALOG dialog) {
        switch (dialog) {
            case MANUAL_CONNECTION:
                return createManualConnectionDlg(f);
            case VERSION_INCOMPATIBLE:
                return createVersionIncompatibleDlg(f);
            case CONNECTION_LOST:
                return createConnectionLostDlg(f);
            case CONN_COULD_NOT_BE_ESTABLISHED:
                return createConnCouldNotBeEstablishedDlg(f);
            case NO_CONNECTION_INFO:
                return createNoConnectionInfoDlg(f);
            case CAMERA_SELECTION:
                return createCameraSelectionDialog(f);
            case DISABLED_REMOTE:
                return createAllowedRemotesDlg(f);
            case CLOSE_ALL_MODAL:
                return createCloseAllModalDlg(f);
            case COMMAND_NOT_SUPPORTED:
                return createCommandNotSupportedDlg(f);
            case DEV_ENVIRONMENT:
                return createDevEnvironmentDlg(f);
            case CREATE_GROUP:
                return createCreateGroupModalDlg(f);
            case RENAME_GROUP:
                return createRenameGroupModalDlg(f);
            case DELETE_GROUP:
                return createDeleteGroupModalDlg(f);
            case GROUP_OPTIONS:
                return createGroupOptionsDlg(f);
            case CONNECTING:
                return createConnectionUnstableDialog(f);
            case INIT_CONNECTION:
                return createInitConnectionDialog(f);
            case NO_ACTIVE_VIEWPORT:
                return createNoActiveViewportDialog(f);
            case WALKTHROUGH_UNAVAILABLE_SHEET_LAYER:
                return createWalkthroughUnavailableDialog(f);
            case CAMERA_PERMISSION_EXPLANATION:
                return createCameraPermissionExplanation(f);
            case CAMERA_PERMISSION_FROM_SETTINGS:
                return createCameraPermissionFromSettings(f);
        }

        return null;
    }

    /**
     * Offers an editable "host[:port]" field prefilled from the last connection. Returns null
     * unless the host activity is a ConnectActivity, because the prefs and the handler class come
     * from it.
     */
    private static AlertDialog createManualConnectionDlg(Fragment f) {
        if (!(f.getActivity() instanceof ConnectActivity)) {
            return null;
        }
        final ConnectActivity activity = (ConnectActivity) f.getActivity();
        SharedPreferences prefs = activity.getSharedPrefs();

        String last_ip = prefs.getString("app_last_connection_ip", "");
        int last_port = prefs.getInt("app_last_connection_port", ConnectionManager.DEFAULT_PORT);

        // The port is only shown when it differs from the default one
        final String text = last_ip + (last_port != ConnectionManager.DEFAULT_PORT ? ":" + Integer.toString(last_port) : "" );

        LayoutInflater li = f.getActivity().getLayoutInflater();
        final View view = li.inflate(R.layout.connect_manual_dialog, null);
        final EditText editText = (EditText)view.findViewById(R.id.editText);
        editText.setText(text);

        // One handler object serves OK, Cancel and the keyboard's editor action, so all three
        // paths read the same EditText.
        final ConnectActivity.ManualConnectionDlgHandler handler = new ConnectActivity.ManualConnectionDlgHandler(editText);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.connection_manual_dlg_title);
        builder.setView(view);
        builder.setPositiveButton(R.string.alert_dialog_ok,handler);
        builder.setNegativeButton(R.string.alert_dialog_cancel,handler);

        AlertDialog dialog = builder.create();

        // The handler gets the fragment only after the dialog is built. The cast requires f to be
        // an AlertDialogFragment, otherwise a ClassCastException is thrown here.
        handler.setDialogFragment((AlertDialogFragment) f);

        editText.setOnEditorActionListener(handler);

        // The window exists once create() has run, so the soft keyboard can be forced visible
        // before the dialog is first shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        return dialog;
    }

    /**
     * Explains which side is out of date and offers an update action. Returns null without
     * arguments or without an attached activity, since both are needed to build text and buttons.
     */
    private static AlertDialog createVersionIncompatibleDlg(final Fragment f) {

        Bundle args = f.getArguments();
        if (args == null) {
            return null;
        }

        if (f.getActivity() == null){
            return null;
        }

        // "updateComponent" must be present: the switch below dereferences it, so a missing entry
        // throws instead of falling to default.
        final MiscUtils.UPDATE_COMPONENT updateComponent = (MiscUtils.UPDATE_COMPONENT) args.getSerializable("updateComponent");
        final String updateVersion = args.getString ("updateVersion");

        String text = "";

        // The message is the component-specific prefix, a space, the version and a period. For
        // example, version "3.2" gives "<prefix> 3.2.". Any other component leaves the message
        // empty.
        switch (updateComponent) {
            case APP:
                text = f.getString(R.string.server_is_newer_update) + " " + updateVersion + ".";
                break;
            case SERVER:
                text = f.getString(R.string.server_is_older_update) + " " + updateVersion + ".";
                break;
            case BOTH:
                text = f.getString(R.string.server_and_client_is_older_update) + " " + updateVersion + ".";
                break;
            default:
                break;
        }

        return new AlertDialog.Builder(f.getActivity())
                .setTitle(R.string.server_is_incompatible)
                .setMessage(text)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The host is cast here at click time; the earlier check only
                                // ensured an activity existed, not that it is a
                                // ConnectionEventsActivity.
                                ConnectionEventsActivity activity = (ConnectionEventsActivity) f.getActivity();
                                activity.onVersionMismatchDialogDismissed();
                            }
                        }

                )
                .setNeutralButton(R.string.alert_dialog_update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The update choice is tracked once, before either update path runs.
                        MetricsEventHandler.trackEvent("connection_dialog",
                                "user_update_action", "", 0L);
                        // SERVER and BOTH open the plugin download page, and APP and BOTH open the
                        // store page, so BOTH triggers both actions in that order.
                        if (updateComponent == MiscUtils.UPDATE_COMPONENT.SERVER || updateComponent == MiscUtils.UPDATE_COMPONENT.BOTH) {
                            //Prepare the URL
                            String url = f.getString(R.string.remote_plugin_download_url);

                            // The tiered URL is resolved first and then a language query is
                            // appended. For example, device language "de" adds
                            // "?language_code=de".
                            url = MiscUtils.getTierUrl(url);

                            String locale = Locale.getDefault().getLanguage();
                            url += "?language_code="+locale;

                            // The URL is not opened locally; it is handed to a RemotelyOpenUrlTask
                            // run through the shared TasksManager.
                            TasksManager.instance.execute(new RemotelyOpenUrlTask(url, null));
                        }
                        if (updateComponent == MiscUtils.UPDATE_COMPONENT.APP || updateComponent == MiscUtils.UPDATE_COMPONENT.BOTH)
                            MiscUtils.openPlayStorePage(f.getActivity());
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
    }

    /**
     * Requires a SchedulerActivity because all three buttons call its navigation methods. Any
     * other host gets null.
     */
    private static AlertDialog createConnectionLostDlg(Fragment f) {
        if (!(f.getActivity() instanceof SchedulerActivity)) {
            return null;
        }

        final SchedulerActivity activity = (SchedulerActivity) f.getActivity();


        return new AlertDialog.Builder(activity)
                .setTitle(R.string.connection_lost_title)
                .setMessage(R.string.connection_reconnect_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK only returns to the connection screen; reconnecting is the
                                // separate negative button below.
                                activity.returnToConnectionScreen();
                            }
                        }
                )
                .setNeutralButton(R.string.alert_dialog_help,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The guide is opened before the activity finishes, so the
                                // troubleshooting request is made while the activity is still
                                // alive.
                                activity.openConnTroubleshootingGuide();
                                activity.finish();
                            }
                        }
                )
                .setNegativeButton(R.string.app_reconnect,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Reconnect reuses the previous connection details rather than
                                // asking for new ones.
                                activity.reconnectWithOldConnection();
                            }
                        }
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
    }

    /**
     * Has no type check: the host activity itself is cast to the click listener for both buttons,
     * so it must implement DialogInterface.OnClickListener or creation throws. The builder is
     * marked non-cancelable so the user leaves via Close or Help.
     */
    private static AlertDialog createConnCouldNotBeEstablishedDlg(Fragment f) {
        Builder builder = new Builder(f.getActivity());
        builder.setTitle(R.string.connection_cannot_connect_title);
        builder.setMessage(R.string.connection_cannot_connect_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_dialog_close, (DialogInterface.OnClickListener) f.getActivity());
        builder.setNegativeButton(R.string.alert_dialog_help, (DialogInterface.OnClickListener)f.getActivity());
        return builder.create();
    }

    /**
     * Returns null unless the host is a ConnectionEventsActivity. The OK button has no listener,
     * so pressing it only dismisses the dialog.
     */
    private static AlertDialog createNoConnectionInfoDlg(Fragment f) {
        if (!(f.getActivity() instanceof ConnectionEventsActivity)) {
            return null;
        }

        Builder builder = new Builder(f.getActivity());
        builder.setMessage(R.string.connection_no_old_session);
        builder.setPositiveButton(R.string.alert_dialog_ok, null);
        return builder.create();
    }

    /**
     * Lists camera names from "cameras_names" with nothing preselected (index -1). Returns null
     * unless the host is a RemoteActivityBase.
     */
    private static AlertDialog createCameraSelectionDialog(Fragment f) {
        final Activity activity = f.getActivity();
        if (!(activity instanceof RemoteActivityBase)) {
            return null;
        }

        // The arguments and the names array are used without null checks, so both must be supplied
        // by whoever creates the fragment.
        final Bundle arguments = f.getArguments();

        final String[] items = arguments.getStringArray("cameras_names");

        Builder builder = new Builder(activity);
        builder.setTitle(R.string.remoteDef_walkthrough_activate_camera_title);
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list closes first, then the chosen name is sent as an activate-camera-view
                // command. For example, tapping index 1 sends items[1].
                dialog.dismiss();
                ConnectionEventsActivity connectionActivity = (ConnectionEventsActivity) activity;
                SharedPreferences sharedPref = connectionActivity.getSharedPrefs();
                // The shared preferences come from the host cast to ConnectionEventsActivity, a
                // cast checked only by this line.
                GetCameraListTask cameraRequest = new GetCameraListTask(null, GetCameraListTask.kCommand_ActivateCameraView, sharedPref);
                cameraRequest.setData(items[which]);
                TasksManager.instance.execute(cameraRequest);
            }
        });

        return builder.create();
    }

    /**
     * Formats the "licences" string into the disable message; a missing key inserts an empty
     * string. Returns null without arguments or when the host is not a RemoteActivityBase.
     */
    private static AlertDialog createAllowedRemotesDlg(Fragment f) {
        if (!(f.getActivity() instanceof RemoteActivityBase)) {
            return null;
        }

        Bundle arguments = f.getArguments();
        if (arguments != null) {
            String remoteServers = arguments.getString("licences", "");

            String message = String.format(f.getActivity().getResources().getString(R.string.remote_disable_message), remoteServers);
            Builder builder = new Builder(f.getActivity());

            builder.setTitle(R.string.remote_disable_title);
            builder.setMessage(message);
            // The empty listener means OK only closes the dialog.
            builder.setPositiveButton(R.string.alert_dialog_ok,  new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            return builder.create();
        }

        return null;
    }

    /**
     * Shows only the inflated close_modal_dialog layout: no title or buttons are set here, so any
     * interaction comes from that layout.
     */
    private static AlertDialog createCloseAllModalDlg(Fragment f) {
        if (!(f.getActivity() instanceof ConnectionEventsActivity)) {
            return null;
        }

        final ConnectionEventsActivity activity = (ConnectionEventsActivity)f.getActivity();


        Builder builder = new Builder(activity);
        LayoutInflater li = activity.getLayoutInflater();
        View actionView = li.inflate(R.layout.close_modal_dialog,null);

        builder.setView(actionView);

        return builder.create();
    }

    /**
     * Inserts "vw_version" into the not-supported message, defaulting to empty. Returns null
     * without arguments or for a host that is not a RemoteActivityBase.
     */
    private static AlertDialog createCommandNotSupportedDlg(Fragment f) {
        if (!(f.getActivity() instanceof RemoteActivityBase)) {
            return null;
        }

        Bundle arguments = f.getArguments();
        if (arguments != null) {
            Builder alertDlg = new Builder(f.getActivity());
            String vwVersion = arguments.getString("vw_version", "");
            String message = String.format(f.getActivity().getResources().getString(R.string.feature_not_supported_message), vwVersion);

            alertDlg.setTitle(R.string.feature_not_supported_title);
            alertDlg.setMessage(message);
            alertDlg.setPositiveButton(R.string.alert_dialog_ok, null);

            return alertDlg.create();
        }

        return null;
    }

    /**
     * Title and message only, with no buttons. Built only for a RemoteActivityBase host; other
     * hosts get null.
     */
    private static AlertDialog createDevEnvironmentDlg(Fragment f) {
        if (!(f.getActivity() instanceof RemoteActivityBase)) {
            return null;
        }

        Builder builder = new Builder(f.getActivity());
        builder.setTitle(R.string.dev_environment_dlg_title);
        builder.setMessage(R.string.dev_environment_dlg_msg);

        return builder.create();
    }

    /**
     * Asks for a new group name in a single-line field capped at 35 characters, seeded from
     * "newGroupName" with the cursor at the end.
     */
    private static AlertDialog createCreateGroupModalDlg(final Fragment f) {
        final EditText input = new EditText(f.getActivity());
        input.setId(R.id.editText);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(35) });
        String newGroupName = f.getArguments().getString("newGroupName", "");
        input.setText(newGroupName);
        input.setSelection(newGroupName.length());

        // Both buttons report to the host through IDialogActionListener, so the activity must
        // implement it or this cast throws.
        final IDialogActionListener listener = (IDialogActionListener) f.getActivity();
        // Each edit copies the full text back into "newGroupName", so the Bundle handed to the
        // listener always holds the current name.
        input.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                f.getArguments().putString("newGroupName", input.getText().toString());
            }
        });

        return new Builder(f.getActivity())
                .setTitle(R.string.settings_remote_groups_create_new_group)
                .setView(input)
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.NEGATIVE, f.getArguments());
                            }
                        }
                )
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.POSITIVE, f.getArguments());
                            }
                        }
                )
                .create();

    }

    /**
     * Same editor as group creation but seeded from "remoteGroupDefName". That key has no default,
     * so it must be present or length() throws.
     */
    private static AlertDialog createRenameGroupModalDlg(final Fragment f) {
        final EditText input = new EditText(f.getActivity());
        input.setId(R.id.editText);
        input.setSingleLine(true);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(35) });
        String oldGroupName = f.getArguments().getString("remoteGroupDefName");
        input.setText(oldGroupName);
        input.setSelection(oldGroupName.length());

        final IDialogActionListener listener = (IDialogActionListener) f.getActivity();
        // Typed text overwrites "remoteGroupDefName" in place, so the positive callback receives
        // the edited name under the key that held the old one.
        input.addTextChangedListener(new TextWatcherStub() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                f.getArguments().putString("remoteGroupDefName", input.getText().toString());
            }
        });
        return new Builder(f.getActivity())
                .setTitle(R.string.settings_remote_groups_edit_name_title)
                .setView(input)
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.NEGATIVE, f.getArguments());
                            }
                        }
                )
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.POSITIVE, f.getArguments());
                            }
                        }
                )
                .create();
    }

    /**
     * Confirms deletion. Both buttons forward to the host's IDialogActionListener with the same
     * arguments, which carry whatever identifies the group.
     */
    private static AlertDialog createDeleteGroupModalDlg(final Fragment f) {
        final IDialogActionListener listener = (IDialogActionListener) f.getActivity();
        return new Builder(f.getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.settings_remote_groups_deleted_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.POSITIVE, f.getArguments());
                            }
                        }
                )
                .setNegativeButton(R.string.alert_dialog_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onButtonPressed(IDialogActionListener.BUTTON.NEGATIVE, f.getArguments());
                            }
                        }
                )
                .create();
    }

    /**
     * Offers edit, rename and delete for the group at "position". Without arguments the position
     * is -1, and a Bundle lacking the key yields 0.
     */
    private static AlertDialog createGroupOptionsDlg(Fragment f) {
        final Activity activity = f.getActivity();

        Bundle args = f.getArguments();

        final int pos = args != null ? args.getInt("position") : -1;

        Builder builder = new Builder(activity);
        // The target fragment must be a PageRemoteGroupsSettingsFragment; the actions are invoked
        // on it, not on the activity.
        final PageRemoteGroupsSettingsFragment parentFragment = (PageRemoteGroupsSettingsFragment)f.getTargetFragment();

        String[] items = new String[] {
                activity.getString(R.string.settings_edit_group_item_name),
                activity.getString(R.string.settings_rename_group_item_name),
                activity.getString(R.string.settings_delete_group_item_name)
        };

        builder.setItems( items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Indices follow the items array order (0 edit, 1 rename, 2 delete), so
                        // reordering that array requires reordering these cases.
                        switch (which) {
                            case 0: //edit
                                parentFragment.editGroup(pos);
                                break;
                            case 1: //rename
                                parentFragment.renameGroup(pos);
                                break;
                            case 2://delete
                                parentFragment.deleteGroup(pos);
                                break;
                            default:
                                ((ReorderableListView)activity.findViewById(android.R.id.list)).getSelectedView().setSelected(false);
                        }
                    }
                }
        );

        return builder.create();
    }

    /**
     * Shows a fixed-size progress view that the user cannot dismiss by tapping outside or by the
     * normal back handling.
     */
    private static AlertDialog createConnectionUnstableDialog(final Fragment f) {
        Builder dialog = new AlertDialog.Builder(f.getActivity());
        LayoutInflater inflater = f.getActivity().getLayoutInflater();
        Resources resources = f.getActivity().getResources();
        // The size comes from dimension resources in pixels and is applied to the view's layout
        // params. It is also stored in the arguments.
        int width = resources.getDimensionPixelSize(R.dimen.dialog_connection_width);
        int height = resources.getDimensionPixelSize(R.dimen.dialog_connection_height);
        View v = inflater.inflate(R.layout.connecting_progress_dialog, null, false);
        dialog.setView(v);
        v.setLayoutParams(
                new FrameLayout.LayoutParams(width, height)
        );

        final AlertDialog result = dialog.create();
        f.getArguments().putInt("dialogWidth", width);
        f.getArguments().putInt("dialogHeight", height);
        // Both cancel flags are stored as false in the arguments; back presses are instead handled
        // by the key listener below.
        f.getArguments().putBoolean("cancelable_on_outside_tap", false);
        f.getArguments().putBoolean("cancelable_on_back_pressed", false);
        // Back is forwarded to the activity before the dialog closes itself. Returning true
        // consumes every key event, so the dialog's own key handling never sees any of them.
        result.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if(i == KeyEvent.KEYCODE_BACK) {
                    f.getActivity().onBackPressed();
                    result.dismiss();
                }
                return true;
            }
        });
        return result;
    }

    /**
     * Shows the "message" argument in a custom view. The arguments must be non-null, since they
     * are read and written without a check.
     */
    private static AlertDialog createInitConnectionDialog(final DialogFragment f) {
        Bundle args = f.getArguments();
        String msg = args.getString("message");

        // Outside taps are flagged as not cancelling and back presses as cancelling, while the
        // builder itself is marked non-cancelable.
        args.putBoolean("cancelable_on_outside_tap", false);
        args.putBoolean("cancelable_on_back_pressed", true);

        // Inflating with a null root is intended for a dialog view, hence the suppressed lint
        // warning.
        @SuppressLint("InflateParams")
        View dialogView = View.inflate(f.getContext(), R.layout.init_connection_dialog_view, null);

        TextView messageTxtView = dialogView.findViewById(R.id.dialog_text_view);
        messageTxtView.setText(msg);

        return new Builder(f.getActivity())
                .setCancelable(false)
                .setView(dialogView)
                .create();
    }

    /**
     * Informational only: OK has no listener and just closes the dialog.
     */
    private static AlertDialog createNoActiveViewportDialog(final DialogFragment f) {
        return new Builder(f.getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.no_active_viewport_title)
                .setMessage(R.string.no_active_viewport_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        null
                )
                .create();
    }

    /**
     * Informs that the walkthrough is unavailable. OK only closes it, and outside taps are flagged
     * as not cancelling after creation.
     */
    private static AlertDialog createWalkthroughUnavailableDialog(final DialogFragment f) {
        AlertDialog dialog = new Builder(f.getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.incompatible_view_mode_title)
                .setMessage(R.string.incompatible_view_mode_message)
                .setPositiveButton(R.string.alert_dialog_ok,
                        null
                )
                .create();

        f.getArguments().putBoolean("cancelable_on_outside_tap", false);

        return dialog;
    }

    /**
     * Explains why camera permission is needed for QR scanning. OK reports POSITIVE to the host,
     * which must implement IDialogActionListener; the cast happens at click time.
     */
    private static AlertDialog createCameraPermissionExplanation(final DialogFragment f) {
        AlertDialog dialog = new Builder(f.getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.scanning_qr_code_requires_permission)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((IDialogActionListener) f.getActivity())
                                        .onButtonPressed(IDialogActionListener.BUTTON.POSITIVE,
                                                f.getArguments());

                            }
                        }
                )
                .create();

        // The outside-tap flag is written after create(), into the same arguments the OK callback
        // later passes on.
        f.getArguments().putBoolean("cancelable_on_outside_tap", false);

        return dialog;
    }

    /**
     * Used when permission cannot be requested again. OK just closes the dialog, and Settings
     * opens the system details screen for this app.
     */
    private static AlertDialog createCameraPermissionFromSettings(final DialogFragment f) {
        AlertDialog dialog = new Builder(f.getActivity())
                .setIcon(R.drawable.ic_launcher)
                .setTitle(R.string.permission_required)
                .setMessage(R.string.permissions_never_ask_again_explain)
                .setPositiveButton(R.string.alert_dialog_ok,
                        null
                )
                .setNegativeButton(R.string.alert_dialog_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // The data URI is "package:" followed by the name MiscUtils
                                // returns; that scheme is what ACTION_APPLICATION_DETAILS_SETTINGS
                                // expects.
                                i.setData(Uri.parse(String.format("package:%s", MiscUtils.getPackageName(f.getActivity()))));
                                // NEW_TASK starts settings in its own task, and SINGLE_TOP avoids
                                // stacking a second copy when it is already on top.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                f.getActivity().startActivity(i);
                            }
                        }
                )
                .create();

        // Tapping outside is flagged as not cancelling, so the user leaves through one of the two
        // buttons.
        f.getArguments().putBoolean("cancelable_on_outside_tap", false);

        return dialog;
    }
}
