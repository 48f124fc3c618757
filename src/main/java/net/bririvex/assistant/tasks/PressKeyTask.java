/*
 * Sends an "escape" command to the server, then puts ping-only mode back to the value the caller
 * passed in once the task has run.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.connection.BaseServerConnection;

public class PressKeyTask extends BaseTask {

	private boolean fPrevPingMode;

	public PressKeyTask( boolean prevPingMode ) {
		super(TasksConstants.TASK_PRESS_KEY, true);
		// Held until postExecute, which the manager's handler calls after the task finishes.
		fPrevPingMode = prevPingMode;
	}

	@Override
	public boolean execute(BaseServerConnection connection) {
		fBuilder.addJsonPair("cmd", "escape");

		connection.sendString(fBuilder);
		return true;
	}

	@Override
	public void postExecute( boolean ok ) {
		// restore pingMode state
		TasksManager.instance.setModeOnlyPing( fPrevPingMode );
	}
}
