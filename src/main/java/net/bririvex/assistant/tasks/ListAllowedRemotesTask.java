/*
 * Asks the server for the IDs of allowed remotes, records them in the GroupManager and reports
 * LIST_REMOTES_COMPLETE or LIST_REMOTES_FAILED. onPreExecute clears the previous list on the UI
 * thread before doInBackground sends the request. For a reply with a matching requestID, each ID
 * is parsed as a UUID and added, then the set is marked. An errorCode of "-1" also switches the
 * app's environment dialog state to SHOWING_ALLOWED.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.UUID;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.ConnectionInitializer;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.data.connection.MainServerConnection;
import net.bririvex.utils.Log;

import org.json.simple.JSONArray;

/**
 * Task will add all allowed remotes reported by the server to the group
 */

public class ListAllowedRemotesTask extends AsyncTask<Void, Void, Boolean> {

    private SharedPreferences fSharedPreferences;
    private ConnectionInitializer fConnectionInitializer;
    private GroupManager fGroupManager;
    private AssistantApp fTheApp;


    public ListAllowedRemotesTask(SharedPreferences prefs, AssistantApp theApp, ConnectionInitializer theConnectionInitializer){
        fSharedPreferences = prefs;
        fTheApp = theApp;
        // The group manager is looked up once at construction and shared by onPreExecute and
        // doInBackground.
        fGroupManager = GroupManager.getInstance(fTheApp);
        fConnectionInitializer = theConnectionInitializer;
    }

    @Override
    protected void onPreExecute(){

        // Clearing first means a failed request leaves the list empty rather than stale.
        fGroupManager.clearAllowedRemotes();

    }


    @Override
    protected Boolean doInBackground(Void... params) {

        MainServerConnection mainConnection = ConnectionManager.getInstance(fSharedPreferences).getConnection_OnThread();
        if(mainConnection == null){
            return false;
        }

        MessageBuilder builder = new MessageBuilder();
        builder.addJsonPair("execute", "ListAllowedRemotes");

        String requestID = TasksManager.Tools.generateRequestID();
        builder.addJsonPair("requestID", requestID);
        builder.addJsonPair("UICommand", false);
        builder.addJsonPair("cmd", "lst_remotes");

        MessageReceiver result = mainConnection.sendString(builder);

        if(result != null){
            Log.i("ListAllowedRemotesTask", "result : " + result.toString());
        }else{
            Log.w("ListAllowedRemotesTask", "result : NULL");
        }

        if (result != null && !result.isJsonNull()) {
            if (requestID.equals(result.getValue("requestID")) )
            {
                // Each element's string form must parse as a UUID; any other text throws
                // IllegalArgumentException from UUID.fromString.
                JSONArray arrID = result.getJsonArrayValue("allowed_remotes");
                for( Object id : arrID){
                    fGroupManager.addAllowedRemote(UUID.fromString(id.toString()));
                    Log.d("ListAllowedRemotesTask", id.toString() + " added");
                }
                // Called only after every ID from a matching reply has been added.
                fGroupManager.markAllowedRemotes();

                // TextUtils.equals accepts null, so a reply without errorCode leaves the dialog
                // state unchanged.
                if(TextUtils.equals((String)result.getValue("errorCode"), "-1")){
                    fTheApp.setEnvDialogState(AssistantApp.DEV_ENV_DIALOG_STATE.SHOWING_ALLOWED);
                }

                return true;
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if(fConnectionInitializer== null){
            return;
        }

        // The Boolean from doInBackground is unboxed here to pick the step result.
        fConnectionInitializer.onConnectionStepResult(result ?
                        ConnectionInitializer.CONNECTION_STEP_RESULT.LIST_REMOTES_COMPLETE :
                        ConnectionInitializer.CONNECTION_STEP_RESULT.LIST_REMOTES_FAILED
                , null);

    }
}
