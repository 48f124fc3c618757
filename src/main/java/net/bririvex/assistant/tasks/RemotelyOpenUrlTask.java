/*
 * Asks the server to open a URL, tagging the message with a fresh UUID request ID. The constructor
 * turns ping-only mode off so that TasksManager.execute will accept this task, and postExecute
 * restores the mode that was in effect at construction.
 */
package net.bririvex.assistant.tasks;

import android.content.SharedPreferences;

import net.bririvex.assistant.data.connection.BaseServerConnection;

public class RemotelyOpenUrlTask extends BaseTask {

	private static final String OPEN_URL = "open_url";
	private static final String URL = "url";
	private String fUrl;
	private boolean fPrevTasksManagerState;
	private SharedPreferences fPrefs;

	public RemotelyOpenUrlTask( String url, SharedPreferences prefs ) {
		super(TasksConstants.TASK_OPEN_URL, false);
		fUrl = url;
		fPrefs = prefs;

		// Read before the switch, so a second such task built before the first one finishes
		// captures false and so restores false.
		fPrevTasksManagerState = TasksManager.instance.getModeOnlyPing();
		TasksManager.instance.setModeOnlyPing( false );	// for this task run to prevent it from getting dropped
	}

	@Override
	public boolean execute(BaseServerConnection connection) {
			String randomHash = TasksManager.Tools.generateRequestID();
			fBuilder.addJsonPair("requestID", randomHash);

			fBuilder.addJsonPair("cmd", OPEN_URL);
			fBuilder.addJsonPair(URL, fUrl);

			connection.sendString(fBuilder);
		return false;
	}

	@Override
	public void postExecute( boolean ok ) {
		// restore pingMode state
		TasksManager.instance.setModeOnlyPing( fPrevTasksManagerState );
	}
}
