/*
 * Runs a version check with the server over the main connection on a worker thread and reports the
 * outcome to a ConnectionInitializer. doInBackground sends the client version as three integers
 * and keeps only a reply whose requestID matches. On acceptance it stores the server's VW_VERSION
 * in the app. On rejection processVersionsData and obtainUpdateComponent decide which side is
 * older and record the newer version. onPostExecute maps a null result to HANDSHAKE_FAILED with no
 * extras, an accepted bundle to HANDSHAKE_COMPLETE, and a rejected bundle to HANDSHAKE_FAILED
 * carrying that bundle.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.MessageBuilder;
import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.ConnectionInitializer;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.data.connection.MainServerConnection;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

public class HandshakeTask extends AsyncTask<Void, Void, Bundle> {

    private static final String TAG             = HandshakeTask.class.getSimpleName();

    /**
     * These serve both as the part index passed to MiscUtils.getVersionInt and as slots in the
     * serverVersion array, so they must stay 0, 1 and 2.
     */
    private static final int   MAJOR           = 0;
    private static final int   MINOR           = 1;
    private static final int   MICRO           = 2;

    public static final String VERSION_CHECK          = "VersionCheck";
    public static final String CHECK                  = "check";
    public static final String SERVER_MAJOR_VERSION   = "server_major_version";
    public static final String SERVER_MINOR_VERSION   = "server_minor_version";
    public static final String SERVER_MICRO_VERSION   = "server_micro_version";
    public static final String CLIENT_MAJOR_VERSION   = "client_major_version";
    public static final String CLIENT_MINOR_VERSION   = "client_minor_version";
    public static final String CLIENT_MICRO_VERSION   = "client_micro_version";
    public static final String SERVER_ACCEPT_CLIENT   = "server_accept_client";

    public static final String VW_VERSION             = "vw_version";

    /**
     * Keys of the rejection bundle; ObtainLatestAppVersionTask reads them back from the handshake
     * result it is given.
     */
    public static final String UPDATE_COMPONENT_2      = "updateComponent";
    public static final String NEWER_COMPONENT_VERSION = "newerComponentVersion";

    private ConnectionInitializer   fConnectionInitializer;
    private SharedPreferences fSharedPreferences;
    private String            fVersion;
    private AssistantApp fTheApp;

    public HandshakeTask(ConnectionInitializer theConnectionInitializer, SharedPreferences prefs, String version, AssistantApp theApp){
        fConnectionInitializer = theConnectionInitializer;
        fSharedPreferences = prefs;
        fVersion = version;
        fTheApp = theApp;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Bundle doInBackground(Void... params) {

        // A null connection skips the request, and doInBackground returns null, which
        // onPostExecute reports as HANDSHAKE_FAILED.
        MainServerConnection mainConnection = ConnectionManager.getInstance(fSharedPreferences).getConnection_OnThread();
        if(mainConnection != null) {
            MessageBuilder builder = new MessageBuilder();
            builder.addJsonPair("execute", VERSION_CHECK);

            String requestID = TasksManager.Tools.generateRequestID();
            builder.addJsonPair("requestID", requestID);
            builder.addJsonPair("UICommand", false);
            builder.addJsonPair("cmd", CHECK);

            builder.addJsonPair(CLIENT_MAJOR_VERSION, MiscUtils.getVersionInt(MAJOR, fVersion));
            builder.addJsonPair(CLIENT_MINOR_VERSION, MiscUtils.getVersionInt(MINOR, fVersion));
            builder.addJsonPair(CLIENT_MICRO_VERSION, MiscUtils.getVersionInt(MICRO, fVersion));

            MessageReceiver result = mainConnection.sendString(builder);
            if (result != null) {
                Log.d(TAG, "result = " + result.toString());
            } else {
                Log.d(TAG, "result is null");
            }
            if (result != null && !result.isJsonNull()) {
                // A reply carrying another request's ID is ignored and also ends in a null result.
                if (requestID.equals(result.getValue("requestID"))) {
                    // Only a value equal to Boolean false takes the rejection path; every other
                    // non-null value is handled as acceptance.
                    if (result.getValue(SERVER_ACCEPT_CLIENT).equals(false)) {
                        int[] serverVersion = new int[3];
                        // The server sends its version parts as strings, so each one is cast and
                        // parsed; a non-numeric part throws NumberFormatException.
                        serverVersion[MAJOR] = Integer.parseInt((String) result.getValue(SERVER_MAJOR_VERSION));
                        serverVersion[MINOR] = Integer.parseInt((String) result.getValue(SERVER_MINOR_VERSION));
                        serverVersion[MICRO] = Integer.parseInt((String) result.getValue(SERVER_MICRO_VERSION));

                        return processVersionsData(serverVersion);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean(SERVER_ACCEPT_CLIENT, true);
                        // The VW version is stored on the app only when the server accepts the
                        // client.
                        fTheApp.setVW_Version(Integer.parseInt((String) result.getValue(VW_VERSION)));
                        return bundle;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Bundle result) {
        // With no initializer the result is dropped and nobody is notified.
        if(fConnectionInitializer == null){
            return;
        }
        if(result == null){
            Log.w(TAG,"onPostExecute, ARGS is NULL");
            fConnectionInitializer.onConnectionStepResult(ConnectionInitializer.CONNECTION_STEP_RESULT.HANDSHAKE_FAILED, null);
        }else{

            // A missing flag reads as false and is therefore reported as a failure.
            if (result.getBoolean(SERVER_ACCEPT_CLIENT, false)) {
                fConnectionInitializer.onConnectionStepResult(ConnectionInitializer.CONNECTION_STEP_RESULT.HANDSHAKE_COMPLETE, null);
            }else{
                fConnectionInitializer.onConnectionStepResult(ConnectionInitializer.CONNECTION_STEP_RESULT.HANDSHAKE_FAILED, result);
            }

        }
    }

    /**
     * The bundle always carries accept=false. For APP the newer version is the server's, so the
     * app must update; for SERVER it is the client's own parsed version. NONE stores no version
     * array.
     */
    private Bundle processVersionsData(int[] serverVersion) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(SERVER_ACCEPT_CLIENT, false);

        MiscUtils.UPDATE_COMPONENT updateComponent = obtainUpdateComponent(serverVersion);

        int[] newerVersion;

        switch (updateComponent) {
            case APP:
                bundle.putSerializable(UPDATE_COMPONENT_2, MiscUtils.UPDATE_COMPONENT.APP);
                newerVersion = serverVersion;
                bundle.putIntArray(NEWER_COMPONENT_VERSION, newerVersion);
                break;
            case SERVER:
                bundle.putSerializable(UPDATE_COMPONENT_2, MiscUtils.UPDATE_COMPONENT.SERVER);
                newerVersion = MiscUtils.versionStringToArr(fVersion);
                bundle.putIntArray(NEWER_COMPONENT_VERSION, newerVersion);
                break;
            case NONE:
                bundle.putSerializable(UPDATE_COMPONENT_2, MiscUtils.UPDATE_COMPONENT.NONE);
                break;
            default:
                break;
        }

        return bundle;
    }

    /**
     * Compares the parts left to right and stops at the first one that differs. For example,
     * client "0.5.3" against server [0,6,0]: part 0 is equal, and at part 1 6 > 5 gives APP. Equal
     * versions stay NONE.
     */
    private MiscUtils.UPDATE_COMPONENT obtainUpdateComponent(int[] serverVersion) {
        MiscUtils.UPDATE_COMPONENT updateComponent = MiscUtils.UPDATE_COMPONENT.NONE;

        String[] currentAppVersionStr;
        currentAppVersionStr = fVersion.split("\\.");

        for (int i = 0; i < currentAppVersionStr.length; ++i) {
            if (serverVersion[i] < Integer.parseInt(currentAppVersionStr[i])) {
                updateComponent = MiscUtils.UPDATE_COMPONENT.SERVER;
                break;
            } else if (serverVersion[i] > Integer.parseInt(currentAppVersionStr[i])) {
                updateComponent = MiscUtils.UPDATE_COMPONENT.APP;
                break;
            }
        }

        return updateComponent;
    }
}
