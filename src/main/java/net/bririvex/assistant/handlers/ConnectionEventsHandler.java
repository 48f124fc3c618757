/*
 * Turns message codes sent during remote initialization and connection into UI actions on a weakly
 * held activity. processMessage reads msg.what and calls the matching activity method: it shows
 * the progress dialog, dismisses it, shows an error, busy or version dialog, or completes the
 * connection. Nothing happens once the activity has been garbage collected, and codes not listed
 * here are ignored.
 */
package net.bririvex.assistant.handlers;

import android.os.Message;

import java.lang.ref.WeakReference;

import net.bririvex.assistant.ConnectionEventsActivity;
import net.bririvex.assistant.dialogs.AlertDialogFragment;

/** Handles events that are dispatched during remote initialization and connection phase. */
public class ConnectionEventsHandler extends PauseHandler {

  /** Action events that are dispatched to the UI. */
  public static final int CONNECTION_INIT_STARTED = 0;
  /**
   * These values are the msg.what codes matched in processMessage; any other value falls through
   * the switch without effect.
   */
  public static final int CONNECTION_ERROR = 1;
  public static final int BRIRIVEX_BUSY = 2;
  public static final int PING_PASSED = 3;
  public static final int LATEST_VERSION_FAILED = 4;
  public static final int LATEST_VERSION_COMPLETE = 5;
  public static final int UUIDS_FAILED = 6;
  public static final int CONNECTION_COMPLETE = 7;

  /**
   * Held weakly so that a pending message does not keep the activity alive; setActivity can point
   * the handler at a different activity instance.
   */
  private WeakReference<ConnectionEventsActivity> fActivity;


  /** Public constructor. */
  public ConnectionEventsHandler(ConnectionEventsActivity activity) {
    super();
    setActivity(activity);
  }


  public final void setActivity(ConnectionEventsActivity activity) {
    fActivity = new WeakReference<>(activity);
  }

  @Override
  public void processMessage(Message msg) {
    // Read once into a local so that the null check and the calls below see the same object.
    ConnectionEventsActivity activity = fActivity.get();

    if (activity == null) {
      return;
    }

    switch (msg.what) {

      case CONNECTION_INIT_STARTED :
        activity.showProgressDlg();
        break;

      case CONNECTION_ERROR :
        activity.dismissConnecitonProgressDialog();
        activity.showErrorDlg(AlertDialogFragment.DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
        break;

      case BRIRIVEX_BUSY :
        activity.dismissConnecitonProgressDialog();
        activity.showCloseModalDialog();
        break;

      case PING_PASSED :
        activity.dismissCloseModalDialog(false);
        break;

      case UUIDS_FAILED :
        activity.showErrorDlg(AlertDialogFragment.DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
        break;

      case LATEST_VERSION_FAILED :
        activity.dismissConnecitonProgressDialog();
        activity.showErrorDlg(AlertDialogFragment.DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
        break;

      case LATEST_VERSION_COMPLETE :
        // The message's Bundle is handed to the activity as the version data.
        activity.showVersionMismatchDialog(msg.getData());
        break;

      case CONNECTION_COMPLETE :
        activity.dismissConnecitonProgressDialog();
        activity.onConnectionComplete();
        break;
    }
  }


  @Override
  protected final boolean storeMessage(Message message) {
    // Returns true for every message, whatever its code.
    return true;
  }
}
