/*
 * Sends pan and navigation input to the server as one message carrying the touch phase, mode,
 * coordinates, caller mode and a tool-switch flag. Offset tasks, built by the float-only
 * constructors, merge in the queue so that only the latest x and y are sent. Touch tasks set
 * fOffset false and never merge.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.connection.BaseServerConnection;

public class ViewManipulationTask extends BaseTask {

	private static final String X = "x";
	private static final String BEGIN = "begin";
	private static final String OFFSET = "offset";
	private static final String Y = "y";
	private static final String END = "end";
	private static final String SWITCH = "switch";
	private static final String CALLER = "caller";

	public enum TOUCH_STATE { START, END }

	private int fMode;
	private TOUCH_STATE fState;
	private float fX, fY;
	/**
	 * Sent as the "caller" pair, and stays 0 unless a constructor taking callerMode sets it.
	 */
	private int fCallerMode = 0;

	public static final int kMode_Pan = 0;
	public static final int kMode_WalkThrough = 1;
	public static final int kMode_WalkThroughToolActivate = 2;
	public static final int kMode_FlyOver = 3;

	// flag sent to the server to switch the navigation tool
	private boolean fSwitch;

	/**
	 * Stays true only for the offset constructors. The touch constructors clear it, which also
	 * turns off merging.
	 */
	private boolean fOffset=true;
	
	/** Ctor for Platform Offset
	 * @param x
	 * @param y
	 * @param mode
	 */
	public ViewManipulationTask(float x, float y, int mode) {
		super( TasksConstants.TASK_PAN_VIEW, true );
		this.fX = x;
		this.fY = y;
		this.fSwitch = false;
		this.fMode = mode;
	}

	public ViewManipulationTask(TOUCH_STATE state, float x, float y, int mode, boolean switchTool) {
		super( TasksConstants.TASK_PAN_VIEW, true );
		this.fState = state;
		this.fMode = mode;
		this.fOffset = false;
		this.fX = x;
		this.fY = y;
		this.fSwitch = switchTool;
	}

	public ViewManipulationTask(TOUCH_STATE state, float x, float y, int mode, boolean switchTool, int callerMode) {
		this(state, x, y, mode, switchTool);
		fCallerMode = callerMode;
	}

	/**
	 * Argument order differs from the touch variant: callerMode comes before mode here.
	 */
	public ViewManipulationTask(float dx, float dy, int callerMode, int mode) {
		this(dx, dy, mode);
		fCallerMode = callerMode;
	}

	@Override
	public boolean mergeTask(BaseTask otherTask) {
		ViewManipulationTask other=null;
		if (fOffset && otherTask instanceof ViewManipulationTask && (other=(ViewManipulationTask)otherTask).fOffset) {
			// Overwrites rather than adds, so the merged task carries the newer position, e.g.
			// (3,4) queued then (5,1) sends (5,1).
			this.fX = other.fX;
			this.fY = other.fY;
			return true;
		}
		return false;
	}

	@Override
	public boolean execute(BaseServerConnection connection) {
		boolean ok = true;
		// For offset tasks fState is null, so both begin and end go out as false.
		fBuilder.addJsonPair(BEGIN, Boolean.toString(fState == TOUCH_STATE.START));

		fBuilder.addJsonPair("mode", Integer.toString(fMode));

		fBuilder.addJsonPair(OFFSET, Boolean.toString(fOffset));
		fBuilder.addJsonPair(X, Float.toString(fX));
		fBuilder.addJsonPair(Y, Float.toString(fY));
		
		fBuilder.addJsonPair(CALLER, Integer.toString(fCallerMode));
		fBuilder.addJsonPair(SWITCH, Boolean.toString(fSwitch));
		fBuilder.addJsonPair(END, Boolean.toString(fState == TOUCH_STATE.END));
		connection.sendString( fBuilder );
		return ok;
	}
}
