/*
 * A DialogFragment that shows one of a fixed set of alerts, chosen by the DIALOG name stored in
 * its arguments and built by AlertDialogFactory. newInstance writes the name into the Bundle, and
 * onCreateDialog reads it back, reports a screen view and applies the two cancel flags, which
 * default to true. onResume and onPause adjust the soft keyboard when the layout holds an
 * EditText, and size the window from optional "dialogWidth" and "dialogHeight" arguments. Dismiss
 * and cancel events go to optional listeners, and cancelling the dialog tagged CLOSE_ALL_MODAL
 * also notifies the host activity.
 */
package net.bririvex.assistant.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.bririvex.assistant.ConnectionEventsActivity;
import net.bririvex.assistant.R;
import net.bririvex.assistant.SchedulerActivity;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.uiutils.MiscUIUtils;

public class AlertDialogFragment extends DialogFragment {

	/**
	 * Constants travel as strings through name() and valueOf(), so renaming one makes valueOf
	 * throw IllegalArgumentException for arguments restored after the fragment is recreated.
	 */
	public static enum DIALOG {
		MANUAL_CONNECTION,
		VERSION_INCOMPATIBLE,
		CONN_COULD_NOT_BE_ESTABLISHED,
		NO_CONNECTION_INFO,
		CONNECTION_LOST,
		CAMERA_SELECTION,
		DISABLED_REMOTE,
		CLOSE_ALL_MODAL,
		COMMAND_NOT_SUPPORTED,
		DEV_ENVIRONMENT,
		CREATE_GROUP,
		RENAME_GROUP,
		DELETE_GROUP,
		GROUP_OPTIONS,
		CONNECTING,
		INIT_CONNECTION,
		NO_ACTIVE_VIEWPORT,
		WALKTHROUGH_UNAVAILABLE_SHEET_LAYER,
		CAMERA_PERMISSION_EXPLANATION,
		CAMERA_PERMISSION_FROM_SETTINGS
	}
	
	/**
	 * Argument keys; the two cancel flags are read with a default of true when absent.
	 */
	public final static String  DIALOG_NAME = "dialog_name";
	public final static String	CANCELABLE_ON_BACK_PRESSED	= "cancelable_on_back_pressed";
	public final static String	CANCELABLE_ON_OUTSIDE_TAP	= "cancelable_on_outside_tap";

	private OnDismissListener	fOnDismissListener;
	private OnCancelListener	fOnCancelListener;

	public static AlertDialogFragment newInstance(AlertDialogFragment.DIALOG dialog) {

		return newInstance(dialog, new Bundle());
	}

	/**
	 * The caller's Bundle is changed in place and becomes the fragment's arguments, so callers can
	 * pre-fill cancel flags or "dialogWidth"/"dialogHeight" before calling.
	 */
	public static AlertDialogFragment newInstance(AlertDialogFragment.DIALOG dialog, Bundle args) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		args.putString( DIALOG_NAME, dialog.name() );
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getDialog() == null) {
			return;
		}

		// The keyboard is forced visible only when the dialog's layout has an EditText under
		// R.id.editText; this overrides the ALWAYS_HIDDEN mode set in onCreateDialog.
		View editText = getDialog().findViewById(R.id.editText);
		if (editText != null && editText instanceof EditText) {
			getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}

		// The size is reapplied on every resume, and each missing key falls back to WRAP_CONTENT.
		int width = getArguments().getInt("dialogWidth", LayoutParams.WRAP_CONTENT);
		int height = getArguments().getInt("dialogHeight", LayoutParams.WRAP_CONTENT);
		getDialog().getWindow().setLayout(width, height);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (getDialog() == null) {
			return;
		}

		View editText = getDialog().findViewById(R.id.editText);
		if (editText != null && editText instanceof EditText) {
			// The listener is attached on pause, so if the field gains focus after that, the
			// keyboard state is switched to hidden.
			editText.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						getDialog().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					}
				}
			});
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		String dialogname = args.getString(DIALOG_NAME);
		MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "TableView Alert Activity");
		// A null name makes valueOf throw NullPointerException, so instances must come from
		// newInstance.
		Dialog res = AlertDialogFactory.newAlertDialog(this, DIALOG.valueOf(dialogname));

		// If the back-press flag is false, the dialog cannot be cancelled at all, and the
		// outside-tap flag below has no effect.
		setCancelable(args.getBoolean(CANCELABLE_ON_BACK_PRESSED, true));
		// The factory may return null; the cancel and keyboard settings are then skipped.
		if (res != null) {
			res.setCanceledOnTouchOutside(args.getBoolean(CANCELABLE_ON_OUTSIDE_TAP, true));
			res.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
		return res;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		if (fOnDismissListener != null) {
			fOnDismissListener.onDismiss(dialog);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (fOnCancelListener != null) {
			fOnCancelListener.onCancel(dialog);
		}

		FragmentActivity activity = getActivity();
		// The check uses the tag the fragment was shown with, not the DIALOG_NAME argument. The
		// activity must be a ConnectionEventsActivity, and it is finished with an animation only
		// when it is also a SchedulerActivity.
		if ((getTag() != null) && (getTag().equals(DIALOG.CLOSE_ALL_MODAL.name()))
				&& (activity instanceof ConnectionEventsActivity)) {
			((ConnectionEventsActivity)activity).dismissCloseModalDialog(true);

			if( activity instanceof SchedulerActivity ) {
				MiscUIUtils.finishActiviyAndAnimateTransition(activity);
			}

		}
	}

	/**
	 * Each setter keeps one listener, replacing the previous one; null removes it.
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		fOnDismissListener = listener;
	}

	public void setOnCancelListener(OnCancelListener listener) {
		fOnCancelListener = listener;
	}

}
