/*
 * Sends a zoom factor to the server, and consecutive zoom tasks in the queue merge into one.
 */
package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.connection.BaseServerConnection;

public class ZoomViewTask extends BaseTask {

	private static final String FACTOR = "factor";

	private float fZoomFactor;

	public ZoomViewTask(float zoomFactor) {
		super(TasksConstants.TASK_ZOOM_VIEW, true);
		this.fZoomFactor = zoomFactor;
	}

	@Override
	public boolean mergeTask( BaseTask otherTask ) {
		if( otherTask instanceof ZoomViewTask ) {
			ZoomViewTask other = (ZoomViewTask) otherTask;
			// Factors multiply, so 2 then 0.5 merges to 1, a net unchanged zoom.
			this.fZoomFactor *= other.fZoomFactor;
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean execute(BaseServerConnection connection) {
		boolean ok = true;

		// Sent as Float.toString text, e.g. 1.5f becomes "1.5".
		fBuilder.addJsonPair(FACTOR, Float.toString(fZoomFactor));

		connection.sendString( fBuilder );
		
		return ok;
	}

}
