/*
 * Runs a connection setup sequence as a state machine in which each step starts one AsyncTask, and
 * the step's outcome arrives through onConnectionStepResult. The normal path goes from
 * establishing the connection to the initial ping, then the handshake, then the list of allowed
 * remotes, and then completion. A handshake failure that carries data turns aside to a
 * latest-version lookup, and that branch always ends as FAILED. Progress and errors are posted to
 * a ConnectionEventsHandler. stopInitialization cancels the running task and drops the handler,
 * after which late step results are ignored.
 */
package net.bririvex.assistant.data.connection;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.handlers.ConnectionEventsHandler;
import net.bririvex.assistant.tasks.EstablishConnectionTask;
import net.bririvex.assistant.tasks.HandshakeTask;
import net.bririvex.assistant.tasks.InitialPingTask;
import net.bririvex.assistant.tasks.ListAllowedRemotesTask;
import net.bririvex.assistant.tasks.ObtainLatestAppVersionTask;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

public class ConnectionInitializer {

  public static String TAG = "ConnectionInitializer";
  /**
   * start sets this to true and onConnectionEnd clears it, so it stays true while a step is still
   * pending.
   */
  boolean fIsConnecting = false;

  public enum CONNECTION_STEP_RESULT {
    INIT_CONNECTION_COMPLETE,
    INIT_CONNECTION_FAILED,
    INIT_PING_PASSED,
    INIT_PING_FAILED,
    INIT_PING_VW_BUSY,
    HANDSHAKE_COMPLETE,
    HANDSHAKE_FAILED,
    LATEST_VERSION_FAILED,
    LATEST_VERSION_COMPLETE,
    LIST_REMOTES_COMPLETE,
    LIST_REMOTES_FAILED
  };

  private enum CONNECTION_STATE {
    INITIAL_CONNECTION,
    INITIAL_PING,
    HANDSHAKE,
    LATEST_VERSION,
    LIST_ALLOWED_REMOTES,
    CANCELED,
    FAILED,
    COMPLETE
  }

  /**
   * Null until start is called; stopInitialization and setConnectionEventsHandler treat null like
   * any active state.
   */
  private CONNECTION_STATE fCurrentState;

  /**
   * Stored as Object but always holds an AsyncTask subclass, because cancelCurrentTask casts it;
   * onConnectionEnd clears it.
   */
  private Object fCurrentTask = null;

  private ConnectionEventsHandler fConnectionEventsHandler;

  private SharedPreferences fSharedPrefs;

  private String fAppVersion;

  private AssistantApp fTheApp;

  public ConnectionInitializer(ConnectionEventsHandler eventsHandler, SharedPreferences sharedPrefs, String appVersion, AssistantApp theApp) {
    fConnectionEventsHandler = eventsHandler;
    fSharedPrefs = sharedPrefs;
    fAppVersion = appVersion;
    fTheApp = theApp;
  }

  public void start(){
    fIsConnecting = true;
    // The first task is launched before CONNECTION_INIT_STARTED is posted, so the handler may get
    // that message after the task has started.
    transitToState(CONNECTION_STATE.INITIAL_CONNECTION);
    if(fConnectionEventsHandler != null)
      fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.CONNECTION_INIT_STARTED);
  }

  public void onConnectionStepResult(CONNECTION_STEP_RESULT result, Bundle data){
    // Drops results that arrive after a cancel or after the handler was dismissed, such as a
    // result from a task that was cancelled but had already finished its work.
    if(fConnectionEventsHandler == null || fCurrentState == CONNECTION_STATE.CANCELED)
      return;

    switch(result){
      case INIT_CONNECTION_COMPLETE:
        Log.d(TAG, "onConnectionStepResult INIT_CONNECTION_COMPLETE");
        transitToState( CONNECTION_STATE.INITIAL_PING);
        break;
      case INIT_CONNECTION_FAILED:
        Log.e(TAG, "onConnectionStepResult INIT_CONNECTION_FAILED");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.CONNECTION_ERROR);
        onConnectionEnd(CONNECTION_STATE.FAILED);
        break;
      case INIT_PING_FAILED:
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.CONNECTION_ERROR);
        onConnectionEnd(CONNECTION_STATE.FAILED);
        break;
      case INIT_PING_PASSED:
        Log.d(TAG, "onConnectionStepResult INIT_PING_PASSED");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.PING_PASSED);
        transitToState(CONNECTION_STATE.HANDSHAKE);
        break;
      case INIT_PING_VW_BUSY:
        Log.e(TAG, "onConnectionStepResult INIT_PING_VW_BUSY");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.BRIRIVEX_BUSY);
        // Goes back to INITIAL_PING with a new InitialPingTask each time; this class keeps no
        // retry count, so repeated busy replies loop.
        transitToState(CONNECTION_STATE.INITIAL_PING);
        break;
      case HANDSHAKE_COMPLETE:
        Log.d(TAG, "onConnectionStepResult HANDSHAKE_COMPLETE");
        transitToState(CONNECTION_STATE.LIST_ALLOWED_REMOTES);
        break;
      case HANDSHAKE_FAILED:
        Log.e(TAG, "onConnectionStepResult HANDSHAKE_FAILED");
        if(data == null || data.isEmpty()){
          fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.CONNECTION_ERROR);
          onConnectionEnd(CONNECTION_STATE.FAILED);
        } else {
          transitToState(CONNECTION_STATE.LATEST_VERSION, data);
        }
        break;
      case LATEST_VERSION_COMPLETE:
        if(data == null || data.isEmpty())
          break;
        Log.d(TAG, "onConnectionStepResult LATEST_VERSION_COMPLETE");
        Message msg = fConnectionEventsHandler.obtainMessage(ConnectionEventsHandler.LATEST_VERSION_COMPLETE);
        msg.setData(data);
        fConnectionEventsHandler.sendMessage(msg);
        // Even a successful lookup ends the sequence as FAILED; the version data goes to the
        // handler with LATEST_VERSION_COMPLETE.
        onConnectionEnd(CONNECTION_STATE.FAILED);
        break;
      case LATEST_VERSION_FAILED:
        Log.e(TAG, "onConnectionStepResult LATEST_VERSION_FAILED");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.LATEST_VERSION_FAILED);
        onConnectionEnd(CONNECTION_STATE.FAILED);
        break;
      case LIST_REMOTES_FAILED:
        Log.e(TAG, "onConnectionStepResult LIST_REMOTES_FAILED");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.UUIDS_FAILED);
        onConnectionEnd(CONNECTION_STATE.FAILED);
        break;
      case LIST_REMOTES_COMPLETE:
        Log.e(TAG, "onConnectionStepResult LIST_REMOTES_COMPLETE");
        fConnectionEventsHandler.sendEmptyMessage(ConnectionEventsHandler.CONNECTION_COMPLETE);
        // This is the only path that reaches COMPLETE, after which stopInitialization and
        // setConnectionEventsHandler do nothing.
        onConnectionEnd(CONNECTION_STATE.COMPLETE);
    }
  }

  private void transitToState(CONNECTION_STATE state, Bundle data){
    // The state is recorded before the task starts. States with no case here, such as CANCELED,
    // are only recorded and start no task.
    fCurrentState = state;
    switch(state){
      case INITIAL_CONNECTION:
        Log.d(TAG, "transitToState INITIAL_CONNECTION");
        EstablishConnectionTask establishConnectionTask = new EstablishConnectionTask(this, fSharedPrefs);
        fCurrentTask = establishConnectionTask;
        establishConnectionTask.execute();
        break;
      case INITIAL_PING:
        Log.d(TAG, "transitToState INITIAL_PING");
        InitialPingTask initialPingTask = new InitialPingTask(fSharedPrefs, this);
        fCurrentTask = initialPingTask;
        initialPingTask.execute();
        break;
      case HANDSHAKE:
        Log.d(TAG, "transitToState HANDSHAKE");
        HandshakeTask handshakeTask = new HandshakeTask(this, fSharedPrefs, fAppVersion, fTheApp);
        fCurrentTask = handshakeTask;
        handshakeTask.execute();
        break;
      case LATEST_VERSION:
        Log.d(TAG, "transitToState LATEST_VERSION");
        // The endpoint comes from a string resource passed through MiscUtils.getTierUrl, and the
        // handshake's failure Bundle goes along with it.
        ObtainLatestAppVersionTask latestAppVersionTask = new ObtainLatestAppVersionTask(this, MiscUtils.getTierUrl(fTheApp.getString(R.string.remote_latest_version_api_url)), data);
        fCurrentTask = latestAppVersionTask;
        latestAppVersionTask.execute();
        break;
      case LIST_ALLOWED_REMOTES:
        Log.d(TAG, "transitToState LIST_ALLOWED_REMOTES");
        ListAllowedRemotesTask remotesTask = new ListAllowedRemotesTask(fSharedPrefs, fTheApp, this);
        fCurrentTask = remotesTask;
        remotesTask.execute();
        break;
    }
  }

  private void transitToState(CONNECTION_STATE state){
    transitToState(state, null);
  }

  /**
   * Returns true only if a task was cancelled and a handler was present. For example, after a
   * FAILED end fCurrentTask is null, so the state still becomes CANCELED but the method returns
   * false.
   */
  public boolean stopInitialization(){
    boolean result = false;
    if(fCurrentState != CONNECTION_STATE.CANCELED && fCurrentState != CONNECTION_STATE.COMPLETE){
      fCurrentState = CONNECTION_STATE.CANCELED;
      boolean taskCanceled = cancelCurrentTask();
      result = dismissConnectionEventsHandler() && taskCanceled;
    }

    return result;
  }

  private boolean cancelCurrentTask(){
    boolean result = false;
    if(fCurrentTask != null){
      // Passing false does not interrupt a task that is already running; if it still reports, the
      // CANCELED check in onConnectionStepResult drops the result.
      result = ((AsyncTask)fCurrentTask).cancel(false);
    }

    return result;
  }

  public boolean dismissConnectionEventsHandler(){
    boolean result = false;
    if(fConnectionEventsHandler != null){
      // A null token removes every pending callback and message on the handler, so queued progress
      // updates are not delivered.
      fConnectionEventsHandler.removeCallbacksAndMessages(null);
      fConnectionEventsHandler = null;
      result = true;
    }
    return result;
  }

  public void setConnectionEventsHandler(ConnectionEventsHandler handler){
    // After a FAILED end a new handler is still accepted, but after CANCELED or COMPLETE it is
    // ignored.
    if(fCurrentState != CONNECTION_STATE.CANCELED && fCurrentState != CONNECTION_STATE.COMPLETE)
      fConnectionEventsHandler = handler;
  }

  private void onConnectionEnd(CONNECTION_STATE state){
    fCurrentState = state;
    fCurrentTask = null;
    fIsConnecting = false;
  }
}
