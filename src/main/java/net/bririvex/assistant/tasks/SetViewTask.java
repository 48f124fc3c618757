/*
 * Sends a view change to the server as a single integer mode, normally one of the STANDARD_VIEW
 * constants below.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.connection.BaseServerConnection;

public class SetViewTask extends BaseTask {

	/**
	 * Values are sent as-is in the "mode" pair, so they must match the server's numbering. The ISO
	 * pairs are numbered right before left, not in declaration order.
	 */
	public static final int STANDARD_VIEW_TOP_PLAN = 0;
	public static final int STANDARD_VIEW_TOP = 1;
	public static final int STANDARD_VIEW_LEFT_ISO = 3;
	public static final int STANDARD_VIEW_RIGHT_ISO = 2;
	public static final int STANDARD_VIEW_LEFT_REAR_ISO = 5;
	public static final int STANDARD_VIEW_RIGHT_REAR_ISO = 4;
	public static final int STANDARD_VIEW_FRONT = 6;
	public static final int STANDARD_VIEW_BACK = 7;
	public static final int STANDARD_VIEW_LEFT = 8;
	public static final int STANDARD_VIEW_RIGHT = 9;
	public static final int STANDARD_VIEW_BOTTOM = 10;

	/**
	 * Bottom-side isometric views continue the numbering from 11 to 14.
	 */
	public static final int STANDARD_VIEW_BOTTOM_RIGHT_ISO = 11;
	public static final int STANDARD_VIEW_BOTTOM_LEFT_ISO = 12;
	public static final int STANDARD_VIEW_BOTTOM_RIGHT_REAR_ISO = 13;
	public static final int STANDARD_VIEW_BOTTOM_LEFT_REAR_ISO = 14;

	private int fViewMode;

	public SetViewTask( int viewMode ) {
		super(TasksConstants.TASK_SET_VIEW, true);
		fViewMode = viewMode;
	}

	@Override
	public boolean execute(BaseServerConnection connection) {
		// Sent as decimal text, e.g. STANDARD_VIEW_FRONT becomes "6". No range check is made here,
		// so any int is passed through.
		fBuilder.addJsonPair( "mode", Integer.toString(fViewMode) );

		connection.sendString(fBuilder);
		return true;
	}
}
