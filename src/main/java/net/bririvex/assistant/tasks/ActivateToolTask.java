/*
 * Sends a tool-mode change to the server under the "ChangeToolMode" execute name and reports any
 * error value to a listener. run skips the base connection lookup and calls execute with null.
 * execute then gets its own connection from ConnectionManager using the stored preferences. It
 * adds a request ID and the mode, sends them, and records the error value when the reply's error
 * code is "0". postExecute passes that value to the listener if the listener is still reachable.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

import net.bririvex.assistant.ICommandNotSupportedListener;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.data.connection.ConnectionManager;

public class ActivateToolTask extends BaseTask {

    /**
     * Candidate values for toolMode, which is sent unchanged as the mode field.
     */
    public static int WALK_MODE = 101, LOOK_AROUND_MODE = 102, ELEVATOR_MODE = 103;

    private int fMode;
    private SharedPreferences fSharedPrefs;
    private String fErrValue;
    /**
     * Held weakly so that a pending task does not keep the listener alive; postExecute checks for
     * a cleared reference before calling it.
     */
    private WeakReference<ICommandNotSupportedListener> fCommandNotSupportedListenerRef;

    public ActivateToolTask(SharedPreferences sharedPrefs, int toolMode, ICommandNotSupportedListener commandNotSupportedListener) {
        super("ChangeToolMode", false);

        fSharedPrefs = sharedPrefs;
        fMode = toolMode;
        fCommandNotSupportedListenerRef = new WeakReference<>(commandNotSupportedListener);
    }

    @Override
    public boolean run() {
        return execute(null);
    }

    @Override
    public boolean execute(BaseServerConnection connection) {
        ConnectionManager manager = ConnectionManager.getInstance(fSharedPrefs);
        BaseServerConnection baseConnection = manager.getConnection_OnThread();
        // With no connection the result is false and fErrValue stays null, so postExecute reports
        // nothing.
        if (baseConnection == null) {
            return false;
        }

        boolean result = false;
        String requestID = TasksManager.Tools.generateRequestID();

        fBuilder.addJsonPair(REQUEST_ID, requestID);
        fBuilder.addJsonPair(MODE, fMode);

        MessageReceiver messageReceiver = baseConnection.sendString(fBuilder);
        // error code "0" means the server rejected the tool mode
        if (!(messageReceiver == null || !TextUtils.equals((String) messageReceiver.getValue(ERROR_CODE), "0"))) {
            fErrValue = (String) messageReceiver.getValue(ERROR_VALUE);
        } else if (messageReceiver != null) {
            result = true;
        }

        return result;
    }

    @Override
    public void postExecute(boolean result) {
        if (!result) {
            if (fErrValue != null) {
                ICommandNotSupportedListener commandNotSupportedListener = fCommandNotSupportedListenerRef.get();
                if (commandNotSupportedListener != null) {
                    commandNotSupportedListener.onCommandNotSupported(fErrValue);
                }
            }
        }
    }
}
