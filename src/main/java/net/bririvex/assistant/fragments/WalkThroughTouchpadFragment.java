/*
 * Runs a walkthrough touchpad screen: its buttons and touch gestures become tasks run through
 * TasksManager. Tool activations and single-finger drag starts also request a view-mode check,
 * which is throttled by fLastViewModeCheck to at most one per five seconds. The fragment passes
 * itself to each ViewModeCheckTask as the ITaskCompleted callback, so showDialogOnCompletion can
 * open an unavailable dialog. The camera button shows a progress dialog and runs a camera list
 * task; its result arrives in an anonymous listener that closes the progress dialog and opens a
 * camera selection dialog with the names.
 */
package net.bririvex.assistant.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import net.bririvex.assistant.ICommandNotSupportedListener;
import net.bririvex.assistant.R;
import net.bririvex.assistant.RemoteActivityBase;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.definitions.CameraData;
import net.bririvex.assistant.definitions.CamerasRemoteDef;
import net.bririvex.assistant.definitions.base.IListData;
import net.bririvex.assistant.definitions.base.IResultListListener;
import net.bririvex.assistant.definitions.listeners.ZoomListener;
import net.bririvex.assistant.dialogs.AlertDialogFragment;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.ActivateToolTask;
import net.bririvex.assistant.tasks.GetCameraListTask;
import net.bririvex.assistant.tasks.SetViewTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.tasks.ViewManipulationTask;
import net.bririvex.assistant.tasks.ViewModeCheckTask;
import net.bririvex.assistant.view.TouchPadView;
import net.bririvex.utils.Log;
import net.bririvex.utils.MiscUtils;

public class WalkThroughTouchpadFragment extends TouchpadFragment implements View.OnClickListener, ViewModeCheckTask.ITaskCompleted
{
	/**
	 * Bundle key under which the camera names array is handed to the selection dialog.
	 */
	public static final String CAMERAS_NAMES = "cameras_names";

    /**
     * Delay before a deferred view-mode check runs, in milliseconds.
     */
    public static final int MIN_VIEW_MODE_CHECK_DELAY = 300; // msec
    /**
     * Minimum gap in milliseconds between accepted view-mode checks; requests inside this window
     * are dropped, not queued.
     */
    public static final int MIN_VIEW_MODE_CHECK_TIME = 5000;
        
	private static final String CAMERAS_DIALOG_TAG = "cameras_dialog_tag";
			
	/**
	 * Created in onActivityCreated on the main looper, and used only for delayed checks, so
	 * onCreate must use the immediate path.
	 */
	private Handler fHandler;
    /**
     * Wall-clock time of the last accepted check; starting at 0 lets the first request pass.
     */
    private long fLastViewModeCheck;

	private AssistantApp fTheApp;
	
	/**
	 * Written by TouchPadListener between zoom begin and zoom end, and read by the delayed check
	 * runnable when it runs.
	 */
	private boolean fIsZooming;
	
	/**
	 * Kept so a second tap while loading reuses the showing dialog instead of stacking another.
	 */
	private ProgressDialog fCameraListProgressDialog;
			
	private IResultListListener fCameraListResultListener = new IResultListListener()
	{				
		@Override
		public void onGetListTaskResult(boolean result, String error, ArrayList<?> list, ArrayList<?> listKeys, ArrayList<String> dependentKeys, boolean dependentIsPallete)
		{
			//no need for implementation
		}

		// Rebuilt on every refresh and sized to match the incoming list.
		String[] fCamerasNamesArr;
			
		@Override
		public void onGetList_RefreshList(ArrayList<IListData> objectsList)
		{
			Log.d("CAMERAS", "in onGetList_RefreshList");
			
			// Dismissed first so an empty result also clears the spinner; onClick creates this
			// dialog before the task is started.
			fCameraListProgressDialog.dismiss();
			
			int size = objectsList.size();
			// An empty list ends with a toast and no selection dialog.
			if(size <= 0)
			{	
				Context theContext = getActivity();
				Toast.makeText(theContext, R.string.remoteDef_walkthrough_activate_camera_empty, Toast.LENGTH_LONG).show();
				return;
			}
			
			fCamerasNamesArr = new String[size];
				
			for(int i = 0;i < size; i++)
			{		
				// Every item is expected to be CameraData; any other IListData here would throw
				// ClassCastException.
				CameraData theCam = (CameraData) objectsList.get(i);
				fCamerasNamesArr[i] = theCam.getName();
			}
				
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();	
			
			AlertDialogFragment fragment = (AlertDialogFragment) fragmentManager.findFragmentByTag(CAMERAS_DIALOG_TAG);
			// A new dialog opens only if none exists under the tag or the existing one has no
			// Dialog, so repeated refreshes don't stack selection dialogs.
			if(fragment == null ||  fragment.getDialog() == null)
			{
				Bundle args = new Bundle();
				args.putStringArray(CAMERAS_NAMES, fCamerasNamesArr);
				
				AlertDialogFragment theDialog = AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG.CAMERA_SELECTION, args);
				if(theDialog != null)
				{
					theDialog.show(fragmentManager, CAMERAS_DIALOG_TAG);
				}				
			}
		}
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resetting to 0 makes the first check always pass the throttle.
		fLastViewModeCheck = 0;
		// Runs immediately because fHandler is not created yet at this point.
		startViewModeCheckTask(false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		fHandler = new Handler(Looper.getMainLooper());
	}
	
	@Override
	public ViewGroup createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		fTheApp = (AssistantApp)getActivity().getApplicationContext();		
		fRootView = (ViewGroup) inflater.inflate(R.layout.remotedef_walkthrough_layout, container, false);
				
		Button theButton = (Button)fRootView.findViewById(R.id.activateCameraButton);
		theButton.setOnClickListener(this);
		//TODO: get size from resources
		setButtonDimensions(theButton);
		
		theButton = (Button)fRootView.findViewById(R.id.setPlanViewButton);
		theButton.setOnClickListener(this);
		setButtonDimensions(theButton);
				
		fRootView.findViewById(R.id.activateWalkTool).setOnClickListener(this);		
		fRootView.findViewById(R.id.activateLookAroundTool).setOnClickListener(this);		
		fRootView.findViewById(R.id.activateElevatorTool).setOnClickListener(this);		
		
		// One listener serves both scroll and zoom, so a zoom start can close an ongoing drag.
		TouchPadListener listener = new TouchPadListener(fTheApp);
		
		TouchPadView theTouchPad2 = (TouchPadView)fRootView.findViewById(R.id.touchPadView);
        theTouchPad2.setOn2DScrollListener(listener);
        theTouchPad2.setOnZoomListener(listener);
        // Sent each time the root view is built, so recreating the view reports the screen again.
        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Walkthrough");
		
		return fRootView;
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		// Order: license gate first, then the progress dialog, then the list request whose
		// callback dismisses it.
		if(id == R.id.activateCameraButton)
		{
			//if walkthrough is disabled by license, show message: 
			//inform the user which level of licence he needs to enable this remote
			if(!GroupManager.getInstance(fTheApp).getAllowedRemotes().contains(CamerasRemoteDef.kUUID))
			{
				RemoteActivityBase activity = (RemoteActivityBase)getActivity();
				
				activity.showDisabledRemoteDlg(MiscUtils.licencesAllowingRemote(activity,CamerasRemoteDef.kUUID));
				return;
			}
			
	    MetricsEventHandler.trackEvent("walkthrough_remote", "activate_camera_view", "",0);
		Context theContext = getActivity();
		
		// The request below runs even when a dialog is already showing, so each tap sends a new
		// camera list task.
		if(fCameraListProgressDialog ==null|| !fCameraListProgressDialog.isShowing())
		{
			fCameraListProgressDialog = ProgressDialog.show(theContext,"", theContext.getString(R.string.remoteDef_walkthrough_activate_camera_loading), true);
		}
		
		TasksManager.instance.execute(new GetCameraListTask(fCameraListResultListener, GetCameraListTask.kCommand_List, getSharedPreferences(getActivity())));
		}
		else if(id == R.id.setPlanViewButton)
		{
		         MetricsEventHandler.trackEvent("walkthrough_remote", "set_plan_view", "", 0);
			TasksManager.instance.execute(new SetViewTask(SetViewTask.STANDARD_VIEW_TOP_PLAN));
		}
		else if(id == R.id.activateWalkTool)
		{
			MetricsEventHandler.trackEvent("walkthrough_remote", "activate_walkthrough_mode_walk", "", 0);
			TasksManager.instance.execute(new ActivateToolTask(null, ActivateToolTask.WALK_MODE, (ICommandNotSupportedListener)getActivity()));
			// Deferred by MIN_VIEW_MODE_CHECK_DELAY and still subject to the five-second throttle.
			startViewModeCheckTask(true);
		}
		else if(id == R.id.activateLookAroundTool)
		{
			MetricsEventHandler.trackEvent("walkthrough_remote", "activate_walkthrough_mode_look_around", "", 0);
			TasksManager.instance.execute(new ActivateToolTask(null, ActivateToolTask.LOOK_AROUND_MODE, (ICommandNotSupportedListener)getActivity()));
			startViewModeCheckTask(true);
		}
		else if(id == R.id.activateElevatorTool)
		{
			MetricsEventHandler.trackEvent("walkthrough_remote", "activate_walkthrough_mode_elevator", "", 0);
			TasksManager.instance.execute(new ActivateToolTask(null, ActivateToolTask.ELEVATOR_MODE, (ICommandNotSupportedListener)getActivity()));
			startViewModeCheckTask(true);
		}
	}
	
	private void setButtonDimensions(Button theButton)
	{
		// Both buttons take this drawable's intrinsic size; if it is missing, the buttons keep
		// their layout size.
		Drawable theDrawable = getResources().getDrawable(R.drawable.ic_change_view_top_plan);
		if(theDrawable == null)
		{
			return;
		}
		
		int height = theDrawable.getIntrinsicHeight();
		int width = theDrawable.getIntrinsicWidth();
		
		theButton.setHeight(height);
		theButton.setWidth(width);
	}

	@Override
	public void showDialogOnCompletion()
	{
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();	
		
		// The enum's string form is the tag, so an existing unavailable dialog blocks a second
		// one.
		if(fragmentManager.findFragmentByTag(AlertDialogFragment.DIALOG.WALKTHROUGH_UNAVAILABLE_SHEET_LAYER.toString()) == null)
		{
			AlertDialogFragment newFragment = AlertDialogFragment.newInstance(AlertDialogFragment.DIALOG.WALKTHROUGH_UNAVAILABLE_SHEET_LAYER);
			newFragment.show(fragmentManager, AlertDialogFragment.DIALOG.WALKTHROUGH_UNAVAILABLE_SHEET_LAYER.toString());
		}		
	}
	
	@Override
	public boolean onBackPressed()
	{
		// back press is always consumed
		return true;
	}
	
	private void startViewModeCheckTask(boolean isDelayed)
	{
	  long currTime = System.currentTimeMillis();
      long timeSinceLastCheck = currTime-fLastViewModeCheck;
      // Example: with last check at 10000 ms, a call at 14000 ms gives 4000, which is not above
      // 5000, so it returns; at 15001 it is accepted. The second test accepts a clock that moved
      // backwards, which would otherwise block checks until it caught up.
      if(timeSinceLastCheck > MIN_VIEW_MODE_CHECK_TIME || currTime < fLastViewModeCheck)
      {
        // The timestamp is taken before the check runs, so a delayed check skipped for zooming
        // still uses up the window.
        fLastViewModeCheck = currTime;
      }
      else
      {
        return;
      }
		
		if(isDelayed)
		{
			// fIsZooming is read when the runnable runs, 300 ms later, not when it is posted.
			fHandler.postDelayed(new Runnable() {
			@Override 
			public void run()
			{
				//check zoom active in UI (not AMT)
				if(!fIsZooming)
				{
					TasksManager.instance.execute(new ViewModeCheckTask(WalkThroughTouchpadFragment.this));
				}
			} 
			}, MIN_VIEW_MODE_CHECK_DELAY);
		}
		else
		{
			TasksManager.instance.execute(new ViewModeCheckTask(WalkThroughTouchpadFragment.this));
		}	
	}

	private class TouchPadListener extends ZoomListener implements TouchPadView.I2DScrollListener
	{
		/**
		 * Last reported position, updated by both scroll callbacks and used for the movement
		 * threshold.
		 */
		private float fPrevX = 0;
		private float fPrevY = 0;
		/**
		 * Set at construction, so the first move goes out only once kDeltaTime has passed since
		 * then.
		 */
		private long fLastCommandTime = System.currentTimeMillis();
		private static final int kNullMode = -1;
		private int fCurrentMode = kNullMode;

		public TouchPadListener(AssistantApp theApp) 
		{
			super(theApp);
		}

		@Override
		public void onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE theState, float x, float y, int numOfFingers, boolean isRealTime)
		{
			fPrevX = x;
			fPrevY = y;
						
			// Only a single-finger START goes out as START; every other state or finger count goes
			// out as END, e.g. START with two fingers becomes END.
			TasksManager.instance.execute(new ViewManipulationTask(theState == ViewManipulationTask.TOUCH_STATE.START && numOfFingers == 1 ? ViewManipulationTask.TOUCH_STATE.START : ViewManipulationTask.TOUCH_STATE.END, x, y, ViewManipulationTask.kMode_WalkThrough, isRealTime));
			if(theState == ViewManipulationTask.TOUCH_STATE.START && numOfFingers == 1)
			{
				startViewModeCheckTask(true);
				
				MetricsEventHandler.trackEvent("walkthrough_remote", "pan_used", "", 0);
			}
		}

		@Override
		public void onTouchPad2DScroll(float x, float y, int numOfFingers) 
		{
			// Multi-finger moves send nothing but still update the previous position below.
			if(numOfFingers == 1)
			{
				long currentTime = System.currentTimeMillis();

				// send moves only when the position changed and at most every kDeltaTime ms
				if((Math.abs(fPrevX - x) > kDeltaMove || Math.abs(fPrevY - y) > kDeltaMove ) &&				
						currentTime - fLastCommandTime >= kDeltaTime)
				{
					TasksManager.instance.execute(new ViewManipulationTask(x, y, ViewManipulationTask.kMode_WalkThrough));

					// Updated only when a move is sent, so dropped moves don't restart the time
					// window.
					fLastCommandTime = currentTime;
				}
			}
			// Stored on every call, so the threshold compares against the last reported point, not
			// the last sent one; a slow drag moving under kDeltaMove per event sends nothing.
			fPrevX = x;
			fPrevY = y;
		}
		
		@Override
		public void onTouchPadZoomBegin(float x, float y) 
		{
			// If fCurrentMode holds a walkthrough mode, an END is sent before the zoom begins and
			// the mode is cleared.
			if(fCurrentMode == ViewManipulationTask.kMode_WalkThrough || fCurrentMode == ViewManipulationTask.kMode_WalkThroughToolActivate)
			{
				onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, false);
				fCurrentMode = kNullMode;
			}
			
			// Set after any drag is closed, so delayed checks that run during the zoom are
			// skipped.
			fIsZooming = true;
			
			MetricsEventHandler.trackEvent("walkthrough_remote", "zoom_used", "", 0);
		}
		
		@Override
		public void onTouchPadZoomEnd(float x, float y) 
		{
			// Cleared on zoom end; a check posted during the zoom still runs if its delay expires
			// after this.
			fIsZooming = false;
		}
	}
}
