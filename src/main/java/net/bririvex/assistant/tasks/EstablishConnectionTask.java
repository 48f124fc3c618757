/*
 * Checks the main server connection on a background thread and reports the outcome to a
 * ConnectionInitializer. doInBackground gets the connection from ConnectionManager with the stored
 * preferences and returns its checkConnection result. onPostExecute runs on the UI thread, where
 * it maps true to INIT_CONNECTION_COMPLETE and false to INIT_CONNECTION_FAILED, with no extra
 * data.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import net.bririvex.assistant.data.connection.ConnectionInitializer;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.data.connection.MainServerConnection;

public class EstablishConnectionTask extends AsyncTask<Void, Void, Boolean> {
    private ConnectionInitializer fConnectionInitializer;
    private SharedPreferences fSharedPreferences;

    public EstablishConnectionTask(ConnectionInitializer connectionInitializer, SharedPreferences sharedPreferences) {
        super();

        fConnectionInitializer = connectionInitializer;
        fSharedPreferences = sharedPreferences;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        MainServerConnection connection = ConnectionManager.getInstance(fSharedPreferences).getConnection_OnThread();
        return connection.checkConnection();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null initializer means the result is dropped.
        if (fConnectionInitializer != null)
            fConnectionInitializer.onConnectionStepResult(result ? ConnectionInitializer.CONNECTION_STEP_RESULT.INIT_CONNECTION_COMPLETE : ConnectionInitializer.CONNECTION_STEP_RESULT.INIT_CONNECTION_FAILED, null);
    }
}
