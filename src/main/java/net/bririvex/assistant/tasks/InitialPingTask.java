/*
 * Sends one "ping" over the dedicated initial-ping connection and turns the outcome into a
 * three-way result for the ConnectionInitializer. onPreExecute first closes any ping connection
 * the ConnectionManager already holds. doInBackground then fetches one and sends the request. A
 * missing connection or no reply gives FAILED, and any reply gives PASSED or BRIRIVEX_BUSY. The
 * TASK_RESULT enum maps each outcome to its connection step result.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.ConnectionInitializer;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.data.connection.SinglePingConnection;

public class InitialPingTask extends AsyncTask<Void, Void, InitialPingTask.TASK_RESULT> {

    private SharedPreferences fSharedPrefs;
    private ConnectionInitializer fConnectionInitializer;


    /**
     * Initialize the task
     * @param prefs  - to initiate the connection manager
     * @param theConnectionInitializer - to notify the result
     */
    public InitialPingTask(SharedPreferences prefs, ConnectionInitializer theConnectionInitializer){
        fSharedPrefs = prefs;
        fConnectionInitializer = theConnectionInitializer;
    }

    /**
     * Runs on the UI thread before doInBackground fetches the ping connection.
     */
    @Override
    protected void onPreExecute() {
        //closing - if it already exists in manager
        ConnectionManager.getInstance(fSharedPrefs).closeInitialPingConnection();
    }

    @Override
    protected TASK_RESULT doInBackground(Void... params) {

        SinglePingConnection pingConnection = ConnectionManager.getInstance(fSharedPrefs).getInitialPingConnection_OnThread();

        // Stays FAILED when no connection is available or sendString returns null.
        TASK_RESULT result = TASK_RESULT.FAILED;

        if(pingConnection != null) {

            MessageBuilder builder = new MessageBuilder();
            builder.addJsonPair("execute", "Generic");

            String requestID = TasksManager.Tools.generateRequestID();
            builder.addJsonPair("requestID", requestID);
            builder.addJsonPair("UICommand", false);
            builder.addJsonPair("cmd", "ping");

            MessageReceiver jsonResult = pingConnection.sendString(builder);

            if (jsonResult != null) {
                // Any reply that is not a positive result, or that carries another request's ID,
                // counts as BRIRIVEX_BUSY rather than FAILED.
                result = TasksManager.Tools.getResult(jsonResult) && requestID.equals(jsonResult.getValue("requestID"))? TASK_RESULT.PASSED: TASK_RESULT.BRIRIVEX_BUSY;
            }

        }

        return result;
    }

    @Override
    protected void onPostExecute(TASK_RESULT result) {
        // Without an initializer the result is discarded.
        if(fConnectionInitializer != null) {
            fConnectionInitializer.onConnectionStepResult(result.getStepResult(), null);
        }
    }


    /**
     * Result of the task
     */
    public static enum TASK_RESULT{
        /**
         * Each constant carries its matching step result, so onPostExecute can forward
         * result.getStepResult() without a switch.
         */
        PASSED(ConnectionInitializer.CONNECTION_STEP_RESULT.INIT_PING_PASSED),
        BRIRIVEX_BUSY(ConnectionInitializer.CONNECTION_STEP_RESULT.INIT_PING_VW_BUSY),
        FAILED(ConnectionInitializer.CONNECTION_STEP_RESULT.INIT_PING_FAILED);

        private final ConnectionInitializer.CONNECTION_STEP_RESULT fCorrespondingStepResult;
        private TASK_RESULT(ConnectionInitializer.CONNECTION_STEP_RESULT correspondingStepResult){
            fCorrespondingStepResult = correspondingStepResult;
        }

        /**
         * @return proper result for connection initializer
         */
        public ConnectionInitializer.CONNECTION_STEP_RESULT getStepResult(){
            return fCorrespondingStepResult;
        }
    }//- public static enum TASK_RESULT
}
