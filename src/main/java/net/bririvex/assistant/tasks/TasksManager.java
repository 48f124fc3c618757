/*
 * Runs queued tasks one at a time on a background worker thread and posts each task's start and
 * result to an Android Handler. execute drops any task that is not a GenericTask while in
 * ping-only mode, and lets the last queued task absorb a newcomer through mergeTask. The worker
 * pauses itself when the queue empties and waits on fPauseLock until execute wakes it via awake
 * and resume.
 */
package net.bririvex.assistant.tasks;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Random;
import java.util.UUID;

import net.bririvex.assistant.data.MessageReceiver;
import net.bririvex.utils.Log;

/**Class that manages the execution of Tasks.
 * Since tasks are client-server oriented, must be executed in a separate thread.
 */
public class TasksManager implements Runnable {

	public static TasksManager instance = new TasksManager();

	private static final String TAG = "TasksManager";

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * so preExecute and postExecute run there rather than on the worker.
	 */
	private final InternalHandler fHandler = new InternalHandler();

	private static final int MESSAGE_PRE_EXECUTE = 1;
	private static final int MESSAGE_POST_EXECUTE_FALSE = 2;
	private static final int MESSAGE_POST_EXECUTE_TRUE = 3;

	private static final String THREAD_PREFIX = "TasksManagerThread-";
	private Thread fThread; // Thread responsible for sending the FIFO

	private boolean fRunning = true;
	private boolean fPaused = false;
	/**
	 * Starts true, so only GenericTask instances are queued until setModeOnlyPing(false) is
	 * called.
	 */
	private boolean fOnlyPingMode = true;

	private final LinkedList<BaseTask> farrTasks = new LinkedList<BaseTask>();
	private final Object fPauseLock = new Object();

	/** Queues a task, merging it into the last pending task when possible.
	 * While in ping-only mode, only {@link GenericTask}s are accepted.
	 * 
	 * @param task
	 */
	public synchronized void execute(BaseTask task) {
		
		if (task == null) { 
			return;
		}

		if( fOnlyPingMode && !(task instanceof GenericTask) ) {
			return;
		}

		// Started lazily by the first accepted task, and the instance lock stops two callers from
		// starting two threads.
		if (fThread == null) {
			fThread = new Thread(this);
			fThread.setName(THREAD_PREFIX + new Random().nextInt());
			fThread.start();
		}

		synchronized (farrTasks) {
			// Only the tail is tried, e.g. ZoomViewTasks of 2 then 1.5 queued back to back become
			// one task with factor 3.
			if( !farrTasks.isEmpty() ) {
				BaseTask last = farrTasks.getLast();
				//return if task was merged
				if( last != null && last.mergeTask(task) ) {
					return;
				}
			}

			farrTasks.addLast(task);
			// An empty queue makes the worker pause itself, so a new task must wake it.
			if (isPaused()) {
				awake();
			}
		}
	}

	public boolean isPaused() {
		return fPaused;
	}

	public void clearPendingTasks() {
		synchronized (farrTasks) {
			farrTasks.clear();
		}
	}

	public synchronized void awake() {
		if (fThread == null) {
			fThread = new Thread(this);
			fThread.setName(THREAD_PREFIX + new Random().nextInt());
		}
		resume();
	}

	/**
	 *Suspends the TasksManager and clears all the pending Tasks.
	 */
	public void suspend(){
		synchronized(farrTasks)
		{
			farrTasks.clear();
		}
		pause();
	}

	public void pause() {
		synchronized (fPauseLock) {
			fPaused = true;
		}
	}


	public synchronized void resume() {
		synchronized (fPauseLock) {
			fPaused = false;
			fPauseLock.notifyAll();
		}
	}

	public synchronized void setModeOnlyPing( boolean on ) {
		fOnlyPingMode = on;
	}

	public synchronized boolean getModeOnlyPing() {
		return fOnlyPingMode;
	}

	@Override
	public void run() {
		Log.e(TAG, "run() invoked on thread", "ThreadName: ", Thread.currentThread().getName());
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		BaseTask task;
		while (fRunning) {

			synchronized (fPauseLock) {
				// Loops so that a wakeup only proceeds once fPaused is false.
				while(fPaused) {
					try {
						fPauseLock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						Log.e(TAG, "Thread interrupted!!!! +\n" + Log.getStackTraceString(e));
					}
				}
			}

			synchronized (farrTasks) {
				// poll takes the oldest task, keeping FIFO order. An empty queue sets the pause
				// flag, so the next pass blocks above.
				if (!farrTasks.isEmpty()) {
					task = farrTasks.poll();
				} else {
					task = null;

					//PAUSE
					pause();
				}
			}
			if( task != null ) {
				// Posted before run so that preExecute is queued on the handler ahead of the
				// postExecute message. run itself executes on this worker, outside both locks.
				fHandler.obtainMessage(MESSAGE_PRE_EXECUTE, task).sendToTarget();
				Message m;
				if( task.run() ) {
					m = fHandler.obtainMessage(MESSAGE_POST_EXECUTE_TRUE, task);
				} else {
					m = fHandler.obtainMessage(MESSAGE_POST_EXECUTE_FALSE, task);
				}
				m.sendToTarget();
			}
		}
	}

	/**This is a static class of tools used by different subClasses of {@link BaseTask}.
	 */
	public static class Tools{

		public static String generateRequestID() {
			return UUID.randomUUID().toString();
		}

		/**
		 * Returns true only when the reply's "res" value equals "ok". A null receiver or a missing
		 * value gives false.
		 */
		public static boolean getResult(MessageReceiver receiver){
			String res = "";
			if (receiver != null)
				res = (String) receiver.getValue("res");

			return (res != null && res.equals("ok"));
		}
		
		/**
		 * Expects "r,g,b" decimal text, e.g. "255,0,128" gives Color.rgb(255, 0, 128). Fewer than
		 * three parts or non-numbers throw.
		 */
		public static int parseColor(String colorText){
			String[] color = colorText.split(",");
			return Color.rgb(Integer.parseInt(color[0]), Integer.parseInt(color[1]), Integer.parseInt(color[2]));
		}

	}

	private static class InternalHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			BaseTask task = (BaseTask) msg.obj;
			if( task != null ) {
				switch( msg.what ) {
				case MESSAGE_PRE_EXECUTE:
					task.preExecute(); 
					break;
				case MESSAGE_POST_EXECUTE_FALSE:
					task.postExecute(false); 
					break;
				case MESSAGE_POST_EXECUTE_TRUE:
					task.postExecute(true); 
					break;
				}
			}
		}
	}

}
