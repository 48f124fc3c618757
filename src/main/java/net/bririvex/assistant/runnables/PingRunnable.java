/*
 * Pings the connection on a fixed period. Each run executes a ping GenericTask when the
 * ConnectionDisruptionHandler has a stability listener and skips the beat otherwise, then posts
 * itself again on that handler after ConnectionManager.PING_PERIOD. fExecuting reports whether the
 * last run sent a ping, and fTriggered reports whether any run has happened since the last stop.
 */
package net.bririvex.assistant.runnables;

import android.content.SharedPreferences;

import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.handlers.ConnectionDisruptionHandler;
import net.bririvex.assistant.tasks.GenericTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.Log;

public class PingRunnable implements Runnable {

    private ConnectionDisruptionHandler fPingHandler;
    /**
     * True before the first run, so a new instance reports that it is executing.
     */
    private boolean fExecuting = true;
    private boolean fTriggered = false;
    private SharedPreferences fPrefs;

    public PingRunnable( ConnectionDisruptionHandler handler, SharedPreferences prefs ) {
        this.fPingHandler = handler;
        this.fPrefs = prefs;
    }

    @Override
    public void run() {
        fTriggered = true;
        fExecuting = true;

        Log.e(this, "PING RUN", this );
        Log.w(this, "PH ID", fPingHandler );
        if ( fPingHandler.getConnectionStabilityListener() == null ) {
            fExecuting = false;
            Log.e( this, "PING: ACTIVITY IS NULL, SKIP A BEAT", this );
        } else {
            TasksManager.instance.execute(new GenericTask(GenericTask.kCommand_Ping, fPrefs));
        }

        if ( fPingHandler != null ) {
            Log.w( this, "PING POST DELAYED" );
            fPingHandler.postDelayed(this, ConnectionManager.PING_PERIOD);
        } else {
            Log.e( this, "PING HANDLER IS NULL\n");
            fExecuting = false;
        }
    }

    public boolean isExecuting() {
        return fExecuting;
    }

    public boolean isfTriggered() {
        return fTriggered;
    }

    /**
     * Swaps in the current ping handler from ConnectionManager but does not post; the loop resumes
     * only when this runnable is posted again.
     */
    public void renewPingHandler() {
        Log.e( this, "RENEW PING HANDLER" , this );
        stop();
        this.fPingHandler = ConnectionManager.getInstance(fPrefs).getPingHandler();
    }

    public void stop() {
        Log.w( this, "STOP PING", this );

        if ( fPingHandler != null ) {
            fPingHandler.removeCallbacksAndMessages(null);
        }
        fPingHandler = null;

        fExecuting = false;
        fTriggered = false;
    }
}
