/*
 * Builds a screen with a grid of standard-view icons above a touchpad, and runs a SetViewTask for
 * the view whose icon is tapped. Touchpad zoom, scroll and double-tap events all go to the one
 * listener returned by createTouchListener, which the base class leaves null.
 * performDelayedGesture posts a runnable that runs GESTURE_DELAY later and records pan use.
 * Whether it does so depends on fCurrentAction, fNumPointers and fDoubleTapped, which are read
 * when the runnable runs, not when it is posted. A double tap sets fDoubleTapped so that a
 * runnable still pending skips its pan metric, and the next runnable to run clears the flag.
 */
package net.bririvex.assistant.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import net.bririvex.assistant.R;
import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.definitions.listeners.ZoomListener;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.GenericTask;
import net.bririvex.assistant.tasks.SetViewTask;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.view.StretchableGridView;
import net.bririvex.assistant.view.TouchPadView;

public abstract class TouchpadFragment extends BaseFragment implements AdapterView.OnItemClickListener {
  /**
   * Delay in milliseconds, because it is passed straight to Handler.postDelayed.
   */
  public static final int GESTURE_DELAY = 500;
  /**
   * Gesture states for fCurrentAction; in this class only the zoom-end runnable writes the field,
   * setting ACTION_ZOOM_END back to ACTION_NONE.
   */
  protected static final int ACTION_NONE = 0;
  protected static final int ACTION_PAN = 1;
  protected static final int ACTION_ZOOM_START = 2;
  protected static final int ACTION_ZOOM_END = 3;

  /**
   * List order is the grid order, because onItemClick indexes this list by the clicked position.
   * The middle value is the view id sent to SetViewTask and need not follow list order.
   */
  private static final ArrayList<StandardView> IMG_IDS =
      new ArrayList<StandardView>() {
        {
          add(new StandardView(R.drawable.ic_change_view_top_plan, SetViewTask.STANDARD_VIEW_TOP_PLAN,
              "set_top_plan_view"));
          add(new StandardView(R.drawable.ic_change_view_top, SetViewTask.STANDARD_VIEW_TOP,
              "set_top_plan_view"));
          add(new StandardView(R.drawable.ic_change_view_front, SetViewTask.STANDARD_VIEW_FRONT,
              "set_front_view"));
          add(new StandardView(R.drawable.ic_change_view_right, SetViewTask.STANDARD_VIEW_RIGHT,
              "set_right_view"));
          add(new StandardView(R.drawable.ic_change_view_bottom, SetViewTask.STANDARD_VIEW_BOTTOM,
              "set_bottom_view"));
          add(new StandardView(R.drawable.ic_change_view_back, SetViewTask.STANDARD_VIEW_BACK,
              "set_back_view"));
          add(new StandardView(R.drawable.ic_change_view_left, SetViewTask.STANDARD_VIEW_LEFT,
              "set_left_view"));
          add(new StandardView(
              R.drawable.ic_change_view_right_isometric,
              SetViewTask.STANDARD_VIEW_RIGHT_ISO,
              "set_front_right_view"));
          add(new StandardView(
              R.drawable.ic_change_view_left_isometric,
              SetViewTask.STANDARD_VIEW_LEFT_ISO,
              "set_front_left_view"));
          add(new StandardView(
              R.drawable.ic_change_view_right_rear_isometric,
              SetViewTask.STANDARD_VIEW_RIGHT_REAR_ISO,
              "set_rear_right_view"));
          add(new StandardView(
              R.drawable.ic_change_view_left_rear_isometric,
              SetViewTask.STANDARD_VIEW_LEFT_REAR_ISO,
              "set_rear_left_view"));
          add(new StandardView(
              R.drawable.ic_change_view_bottom_right_isometric,
              SetViewTask.STANDARD_VIEW_BOTTOM_RIGHT_ISO,
              "set_bottom_right_view"));
          add(new StandardView(
              R.drawable.ic_change_view_bottom_left_isometric,
              SetViewTask.STANDARD_VIEW_BOTTOM_LEFT_ISO,
              "set_bottom_left_view"));
          add(new StandardView(
              R.drawable.ic_change_view_bottom_right_rear_isometric,
              SetViewTask.STANDARD_VIEW_BOTTOM_RIGHT_REAR_ISO,
              "set_bottom_right_rear_view"));
          add(new StandardView(
              R.drawable.ic_change_view_bottom_left_rear_isometric,
              SetViewTask.STANDARD_VIEW_BOTTOM_LEFT_REAR_ISO,
              "set_bottom_left_rear_view"));
        }
      };

  /**
   * Read by the delayed runnables when they run, so its value at run time decides which metric is
   * sent.
   */
  protected int fCurrentAction = ACTION_NONE;
  /**
   * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
   * the delayed gesture runnables run on that thread.
   */
  protected final Handler handler = new Handler();
  private AssistantApp fTheApp;
  /**
   * Shared by every runnable, and overwritten by each call to a get...Runnable method, so a
   * pending zoom-begin runnable sees the latest pointer count, not the count it was made with.
   */
  private int fNumPointers;
  /**
   * Set in onDoubleTap and cleared by whichever delayed runnable runs next.
   */
  private boolean fDoubleTapped;

  @Override
  public ViewGroup createRootView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The cast requires the application object to be an AssistantApp.
    fTheApp = (AssistantApp) getActivity().getApplicationContext();

    fRootView = (ViewGroup) inflater.inflate(R.layout.remotedef_touchpad_with_icons_list, container, false);

    final StretchableGridView iconsList = (StretchableGridView) fRootView.findViewById(R.id.icons_list_view);
    // Grid cells follow IMG_IDS order, which onItemClick relies on when it maps a position back to
    // a view.
    iconsList.setAdapter(new ImageListAdapter(getActivity(), IMG_IDS));
    iconsList.setOnItemClickListener(this);

    TouchPadView touchPadView = (TouchPadView) fRootView.findViewById(R.id.touchPadView);
    // The same listener object receives zoom, scroll and double-tap events.
    TouchPadListener listener = createTouchListener();
    touchPadView.setOnZoomListener(listener);
    touchPadView.setOn2DScrollListener(listener);
    touchPadView.setOnDoubleTapListener(listener);
    return fRootView;
  }

  /**
   * Subclasses override this hook to supply the touchpad listener.
   */
  protected TouchPadListener createTouchListener() {
    return null;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The position indexes IMG_IDS directly, so tapping cell 2 sends STANDARD_VIEW_FRONT.
    StandardView standardView = IMG_IDS.get(position);
    MetricsEventHandler.trackEvent(fMetricsCategory, standardView.fMetricString, "", 0L);
    TasksManager.instance.execute(new SetViewTask(standardView.fSetViewTaskId));
  }

  /**
   * Posts a new runnable on every call; earlier ones are never removed. Example: with
   * fCurrentAction == ACTION_ZOOM_END the zoom-end runnable is posted, and in every other state
   * the zoom-begin runnable is posted.
   */
  protected void performDelayedGesture(
      final boolean performScroll, final int pointerCount) {
    Runnable runnable;
    if (fCurrentAction != ACTION_ZOOM_END) {
      runnable = getDelayZoomBeginRunnable(performScroll, pointerCount);
    } else {
      runnable = getDelayZoomEndRunnable(pointerCount);
    }
    // Both base getters return a runnable, but an override can return null to post nothing.
    if (runnable != null) {
      handler.postDelayed(runnable, GESTURE_DELAY);
    }
  }

  protected Runnable getDelayZoomBeginRunnable(
      final boolean performScroll, final int pointerCount) {
    fNumPointers = pointerCount;
    return new Runnable() {
      @Override
      public void run() {
        // Pan use is counted only if a scroll was requested, the latest pointer count is 1, no
        // zoom has started or ended, and no double tap came within the delay.
        if (performScroll && fNumPointers == 1 &&
            fCurrentAction != ACTION_ZOOM_START && fCurrentAction != ACTION_ZOOM_END) {
          if (!fDoubleTapped) {
            MetricsEventHandler.trackEvent(
                fMetricsCategory,
                "pan_used", "", 0L);
          }
        }
        // Clears the flag whether or not a metric was sent, so one double tap suppresses at most
        // one delayed metric.
        fDoubleTapped = false;
      }
    };
  }

  protected Runnable getDelayZoomEndRunnable(final int pointerCount) {
    fNumPointers = pointerCount;
    return new Runnable() {
      @Override
      public void run() {
        // end of pinch gesture
        if (fCurrentAction == ACTION_ZOOM_END && !fDoubleTapped) {
          fCurrentAction = ACTION_NONE;
          // Uses the count captured for this runnable rather than the shared fNumPointers; one
          // remaining finger means the user is panning.
          if (pointerCount == 1) {
            // we are still in panning mode
            MetricsEventHandler.trackEvent(
                fMetricsCategory,
                "pan_used", "", 0L);
          }
        }
        fDoubleTapped = false;
      }
    };
  }

  public AssistantApp getTheApp() {
    return fTheApp;
  }

  @Override
  public boolean onBackPressed() {
    return true;
  }


  /**
   * Links the drawable shown in the grid, the view id sent to SetViewTask and the metric label for
   * that view.
   */
  private static class StandardView {
    private final int fResId;
    private final int fSetViewTaskId;
    private final String fMetricString;

    public StandardView(int resId, int setViewTaskId, String metricString) {
      fResId = resId;
      fSetViewTaskId = setViewTaskId;
      fMetricString = metricString;
    }
  }

  private class ImageListAdapter extends ArrayAdapter<StandardView> {
    public ImageListAdapter(Context context, ArrayList<StandardView> imgIds) {
      // Resource 0 is passed because getView inflates its own item layout.
      super(context, 0, imgIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final int resId = getItem(position).fResId;
      // Reuses a recycled cell when one is given and only swaps its image.
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(R.layout.standard_views_list_item, parent, false);
      }
      ImageView imageView = (ImageView) convertView.findViewById(R.id.std_view_image_button);
      // Leaves the cell blank if the item layout has no image view with that id.
      if (imageView != null) {
        imageView.setImageResource(resId);
      }
      return convertView;
    }
  }

  /**
   * Base class for the listener a subclass creates, adding the fit-to-page response to a double
   * tap.
   */
  protected abstract class TouchPadListener extends ZoomListener
    implements TouchPadView.I2DScrollListener, TouchPadView.IDoubleTapListener {

    public TouchPadListener(AssistantApp theApp) {
      super(theApp);
    }

    @Override
    public void onDoubleTap() {
      // Set before the task runs, so a delayed pan metric posted within GESTURE_DELAY is skipped.
      fDoubleTapped = true;
      MetricsEventHandler.trackEvent(
          fMetricsCategory,
          "fit_to_page", "", 0L);
      TasksManager.instance.execute(new GenericTask(
          GenericTask.kCommand_FitToPage, TouchpadFragment.this.getSharedPreferences(TouchpadFragment.this.getActivity())));
    }
  }
}
