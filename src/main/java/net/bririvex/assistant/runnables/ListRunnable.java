/*
 * Polls one kind of remote list by running the matching load task on TasksManager, then posting
 * itself again after ListFragment.LIST_PERIOD. The first run passes the current refresh flag,
 * false by default, and every run then sets it to true. start and stop own the Handler: start
 * replaces any running loop and posts the first run at once, while stop clears pending runs and
 * drops the Handler so that a run already in progress does not reschedule.
 */
package net.bririvex.assistant.runnables;

import android.os.Handler;

import java.util.Random;

import net.bririvex.assistant.definitions.RemoteProperties;
import net.bririvex.assistant.definitions.base.IResultListListener;
import net.bririvex.assistant.fragments.ListFragment;
import net.bririvex.assistant.tasks.GetCameraListTask;
import net.bririvex.assistant.tasks.GetClassListTask;
import net.bririvex.assistant.tasks.GetLayersListTask;
import net.bririvex.assistant.tasks.GetLightsListTask;
import net.bririvex.assistant.tasks.GetViewportsListTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.utils.Log;

/**
 * Reloads the list for fLayerType every LIST_PERIOD. The no-argument Handler binds to the looper of
 * the thread calling start, so that thread must have one.
 */
public class ListRunnable implements Runnable {

    public static final String TAG = "ListRunnable";

    private IResultListListener fTheLayoutDelegate;
    private Handler fInternalHandler;

    private boolean fOnlyRefreshList = false;
    private boolean fRunning = false;
    /**
     * A value from 0 to 99 that only tags log lines to tell loops apart; two instances can share
     * the same value.
     */
    private int id = new Random().nextInt(100);

    private int fLayerType;

    public ListRunnable(IResultListListener fTheLayoutDelegate, int layerType ) {
        this.fTheLayoutDelegate = fTheLayoutDelegate;
        this.fLayerType = layerType;
    }

    protected IResultListListener getTheLayout() {
        return fTheLayoutDelegate;
    }

    protected Handler getInternalHandler() {
        return fInternalHandler;
    }

    public boolean getOnlyRefreshList() { return fOnlyRefreshList; }

    public void setOnlyRefreshList(boolean b) {
        fOnlyRefreshList = b;
    }

    public int getLayerType() {
        return fLayerType;
    }

    /**
     * A new type takes effect on the next run; the loop keeps its schedule.
     */
    public void setLayerType( int type ) {
        this.fLayerType = type;
    }

    /**
     * Removing all callbacks cancels the pending delayed run; nulling the Handler is what keeps
     * run from posting again.
     */
    public void stop() {
        Log.d(TAG, "STOPPING List loop, id = " + Integer.toString(id));
        fRunning = false;
        if (fInternalHandler != null) {
            fInternalHandler.removeCallbacksAndMessages(null);
            fInternalHandler = null;
        }
    }

    public void start() {
        // Stopping first keeps two posting chains from running on the same instance.
        if (fRunning) {
            stop();
        }
        Log.d(TAG, "STARTING List loop, id = " + Integer.toString(id));
        fInternalHandler = new Handler();
        fInternalHandler.post(this);
        fRunning = true;
    }

    @Override
    public void run() {
        // The three layer lists share the layers task, which receives the type. Cameras require
        // the delegate to be a ListFragment. Any other value runs no task but still reschedules.
        switch ( fLayerType ) {
            case RemoteProperties.DESIGN_LAYERS_REMOTE_ID:
            case RemoteProperties.SHEET_LAYERS_REMOTE_ID:
            case RemoteProperties.SAVED_VIEWS_REMOTE_ID:
                TasksManager.instance.execute(new GetLayersListTask( fTheLayoutDelegate, fOnlyRefreshList, fLayerType ) );
                break;

            case RemoteProperties.VIEWPORTS_REMOTE_ID:
                TasksManager.instance.execute(new GetViewportsListTask( fTheLayoutDelegate, fOnlyRefreshList ) );
                break;

            case RemoteProperties.LIGHTS_LIST_REMOTE_ID:
                TasksManager.instance.execute(new GetLightsListTask( fTheLayoutDelegate, fOnlyRefreshList ) );
                break;

            case RemoteProperties.CAMERAS_LIST_REMOTE_ID:
                final ListFragment fragment = (ListFragment) fTheLayoutDelegate;
                TasksManager.instance.execute( new GetCameraListTask( fTheLayoutDelegate, GetCameraListTask.kCommand_List, fragment.getSharedPreferences() ) );
                break;

            case RemoteProperties.CLASS_LIST_REMOTE_ID:
                TasksManager.instance.execute(new GetClassListTask( fTheLayoutDelegate, fOnlyRefreshList ) );
                break;
        }

        // Later polls ask the tasks only to refresh, whatever the caller set before start.
        setOnlyRefreshList(true);
        // A null Handler means stop was called, so the loop ends here.
        if (fInternalHandler != null) {
            Log.d(TAG, "run, postDelayed, id = " + Integer.toString(id));
            fInternalHandler.postDelayed(this, ListFragment.LIST_PERIOD);
        }
    }
}
