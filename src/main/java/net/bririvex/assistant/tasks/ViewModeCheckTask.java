package net.bririvex.assistant.tasks;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.assistant.data.connection.BaseServerConnection;

/** 
 * ViewModeCheck asks the server for the current view mode. When the server reports a sheet layer,
 * the listener is notified in postExecute.
 */
public class ViewModeCheckTask extends BaseTask {

	public static final String CHECK_VIEW_MODE = "check_view_mode";
	public static final String THE_MODE = "the_mode";

	private static final int kLayerDesign = 1;
	private static final int kLayerSheet = 2;
	private static final int kGuestLayerDesign = 3;

	private ITaskCompleted fTaskCompletedListener;

	public ViewModeCheckTask(ITaskCompleted callback) {
		super(TasksConstants.TASK_VIEW_MODE_CHECK, false);
		
		fTaskCompletedListener = callback;
	}

	@Override
	protected boolean execute(BaseServerConnection connection) {
		fBuilder.addJsonPair("cmd", CHECK_VIEW_MODE);

		MessageReceiver msgRcv = connection.sendString(fBuilder);
		
		// Stays -1 when there is no reply or no the_mode value, which counts as not a sheet layer.
		int mode = -1;
		if(msgRcv != null) {
			if(msgRcv.getValue(THE_MODE) != null){
				mode = Integer.parseInt(msgRcv.getValue(THE_MODE).toString());
			}
		}

		return (mode == kLayerSheet);
	}

	@Override
	protected void postExecute(boolean result) {
		// The listener is called only when the server reported kLayerSheet, and is released
		// afterwards.
		if (result) {
			fTaskCompletedListener.showDialogOnCompletion();
			//clear reference of completed listener
			fTaskCompletedListener = null;
		}
	}

	public interface ITaskCompleted {
		public void showDialogOnCompletion();
	}
}
