/*
 * Sends one of four simple commands as "Generic" requests: deselect all, fit to objects, fit to
 * page or ping. run bypasses the base connection lookup. execute picks the ping connection for
 * kCommand_Ping and the main connection otherwise, adds a request ID and the matching cmd string,
 * and sends. The task succeeds only when a reply arrives, TasksManager.Tools.getResult accepts it,
 * and it echoes the request ID.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.data.connection.ConnectionManager;

public class GenericTask extends BaseTask {
    //Commands
    public static final int kCommand_DeselectAll = 0;
    public static final int kCommand_FitToObjects = 1;
    public static final int kCommand_FitToPage = 2;
    public static final int kCommand_Ping = 3;

    //Strings for cmd
    private static final String DSLA = "dsla";
    private static final String FITO = "fito";
    private static final String FITP = "fitp";
    private static final String PING = "ping";

    private int fCommand;
    /**
     * Used only to obtain the ConnectionManager instance in execute.
     */
    private SharedPreferences fSharedPreferences;

    public GenericTask(int command, SharedPreferences sharedPreferences) {
        super("Generic", true);

        fCommand = command;
        fSharedPreferences = sharedPreferences;
    }
    @Override
    public boolean run() {
        return execute(null);
    }

    @Override
    public boolean execute(BaseServerConnection connection) {
        boolean result = false;

        ConnectionManager manager = ConnectionManager.getInstance(fSharedPreferences);
        BaseServerConnection currConnection;
        // Ping goes over the connection from getPingConnection_OnThread; every other command uses
        // the main connection.
        if (fCommand == kCommand_Ping) {
            currConnection = manager.getPingConnection_OnThread(true);
        }
        else {
            currConnection = manager.getConnection_OnThread();
        }

        // With no connection nothing is sent and false is returned.
        if (currConnection != null) {
            String requestID = TasksManager.Tools.generateRequestID();
            fBuilder.addJsonPair(REQUEST_ID, requestID);

            // A command outside the four constants adds no cmd pair, but the request is still
            // sent.
            switch (fCommand) {
                case kCommand_DeselectAll:
                    fBuilder.addJsonPair(CMD, DSLA);
                    break;
                case kCommand_FitToObjects:
                    fBuilder.addJsonPair(CMD, FITO);
                    break;
                case kCommand_FitToPage:
                    fBuilder.addJsonPair(CMD, FITP);
                    break;
                case kCommand_Ping: {
                    // The constructor marks every Generic request as a UI command, so ping clears
                    // that flag before adding its cmd.
                    setIsUiCommand(false);
                    fBuilder.addJsonPair(CMD, PING);
                    break;
                }
            }

            MessageReceiver rcv = currConnection.sendString(fBuilder);
            // result starts true on any reply and is cleared if getResult rejects the reply or the
            // request ID differs.
            if (rcv != null) {
                result = true;

                if (TasksManager.Tools.getResult(rcv)) {
                    if (!requestID.equals(rcv.getValue(REQUEST_ID)))
                        result = false;
                }
                else {
                    result = false;
                }
            }
        }

        return result;
    }
}
