package net.bririvex.assistant.fragments;

import android.os.Handler;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.tasks.ViewManipulationTask;

/**
 * Touchpad that drives flyover with one finger and panning with two, sending each as
 * ViewManipulationTask commands with mode 3 for flyover and 0 for pan.
 */
public class FlyOverTouchpadFragment extends TouchpadFragment
{
    public FlyOverTouchpadFragment()
    {
        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Flyover");
    }

    @Override
	protected TouchpadFragment.TouchPadListener createTouchListener()
    {
		return new TouchPadListener(getTheApp());
	}

    private class TouchPadListener extends TouchpadFragment.TouchPadListener
	{
        private float fPrevX = 0;
        private float fPrevY = 0;

        private float fPanPrevX = 0;
        private float fPanPrevY = 0;

        private long fLastCommandTime = System.currentTimeMillis();

        private static final int kNullMode = -1;
        /**
         * Flyover coordinates are scaled down, e.g. x = 120 is sent as 39.6.
         */
        private static final float kFlyoverCoeff = 0.33f;
        /**
         * 1000 / 25 = 40 ms, so at most about 25 commands per second.
         */
        private static final long kDeltaTime = 1000 / 25;

        private int fCurrentMode = kNullMode;

        /**
         * The no-argument Handler binds to the constructing thread's Looper, so queued commands
         * run on that thread.
         */
        private Handler fHandler = new Handler();

        public TouchPadListener(AssistantApp theApp)
        {
            super(theApp);
        }

        @Override
        public void onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE state, float x, float y, int numTouches, boolean isLoseFocus)
        {
            fPrevX = x;
            fPrevY = y;
            if (state == ViewManipulationTask.TOUCH_STATE.START)
            {
                // A running pan is ended first so only one mode is active at a time.
                if (fCurrentMode == 0)
                {
                    performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, true);
                }

                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.START,
                        x * kFlyoverCoeff, y * kFlyoverCoeff, 3, isLoseFocus, 3));

                fCurrentMode = 3;
            }
            else if (state == ViewManipulationTask.TOUCH_STATE.END)
            {
                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                        0, 0, fCurrentMode, false, fCurrentMode));
                fCurrentMode = kNullMode;
            }

            FlyOverTouchpadFragment.this.performDelayedGesture(state == ViewManipulationTask.TOUCH_STATE.START, numTouches);
        }

        @Override
        public void onTouchPad2DScroll(float x, float y, int numTouches)
        {
            if (numTouches == 1)
            {
                if (fCurrentMode == 0)
                {
                    performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, true);
                    fCurrentMode = kNullMode;
                }

                if (fCurrentMode != 3)
                {
                    fCurrentMode = 3;
                    postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.START,
                            x * kFlyoverCoeff, y * kFlyoverCoeff, fCurrentMode, false, 3));
                }
                else
                {
                    long currentTime = System.currentTimeMillis();
                    // Moves that repeat the previous position are not sent.
                    if ((Math.abs(fPrevX - x) > 0.000001F) || (Math.abs(fPrevY - y) > 0.000001F))
                    {
                        // Moves arriving within kDeltaTime of the last command are dropped, not
                        // queued.
                        if (currentTime - fLastCommandTime > kDeltaTime)
                        {
                            TasksManager.instance.execute(new ViewManipulationTask(x * kFlyoverCoeff,
                                    y * kFlyoverCoeff, 3));
                            fLastCommandTime = currentTime;
                        }
                    }
                }
            }
            else
            {
                // A second finger switches from flyover to pan. The flyover end is executed at
                // once, while the pan start is posted with a delay, so the end goes first.
                if (fCurrentMode == 3)
                {
                    TasksManager.instance.execute(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                            0, 0, 3, true, 3));
                }

                if (fCurrentMode != 0)
                {
                    performPan(ViewManipulationTask.TOUCH_STATE.START, x, y, numTouches, false);
                }
                else // fCurrentMode == 0
                {
                    long currentTime = System.currentTimeMillis();
                    if ((Math.abs(fPanPrevX - x) > 0.000001F) || (Math.abs(fPanPrevY - y) > 0.000001F))
                    {
                        if (currentTime - fLastCommandTime >= kDeltaTime)
                        {
                            // fPanPrevX/Y only change in performPan, so this is the offset from
                            // where the pan began, not from the previous move.
                            TasksManager.instance.execute(new ViewManipulationTask(x - fPanPrevX, y - fPanPrevY, 0));
                            fLastCommandTime = currentTime;
                        }
                    }
                }
            }

            // Kept for the next call's unchanged-position check.
            fPrevX = x;
            fPrevY = y;
        }

        private void performPan(ViewManipulationTask.TOUCH_STATE state, float x, float y, int numTouches, boolean isLoseFocus)
        {
            fCurrentMode = state == ViewManipulationTask.TOUCH_STATE.START ? 0 : -1;
            postDelayedCommand(new ViewManipulationTask(state, 0, 0, 0, isLoseFocus, 0));
            // This reserves one more kDeltaTime slot on top of the one postDelayedCommand already
            // reserved.
            fLastCommandTime += kDeltaTime;
            fPanPrevX = x;
            fPanPrevY = y;

            FlyOverTouchpadFragment.this.performDelayedGesture(state == ViewManipulationTask.TOUCH_STATE.START, numTouches);
        }

        @Override
		public void onTouchPadZoomBegin(float x, float y)
		{
            // Any flyover or pan is ended before zooming.
            if (fCurrentMode == 3)
            {
                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                        0, 0, 3, false, 3));
            }
            else if (fCurrentMode == 0)
            {
                performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, false);
                fCurrentMode = kNullMode;
            }

            MetricsEventHandler.trackEvent("flyover_remote", "zoom_used", "", 0L);
            FlyOverTouchpadFragment.this.fCurrentAction = 2;
		}

		@Override
		public void onTouchPadZoomEnd(float x, float y)
		{
			fCurrentMode = kNullMode;
			FlyOverTouchpadFragment.this.fCurrentAction = 3;
		}

        // Spaces queued commands at least kDeltaTime apart
        private void postDelayedCommand(final ViewManipulationTask task)
        {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - fLastCommandTime;
            // Example: if the last slot was 15 ms ago, the wait is 25 ms; otherwise it is 0.
            long wait = deltaTime >= kDeltaTime ? 0 : (kDeltaTime - deltaTime);
            fHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    TasksManager.instance.execute(task);
                }
            }, wait);
            // The slot is when this command goes out: the previous slot plus kDeltaTime, or now
            // after an idle pause, so several calls in a row are queued 40 ms apart.
            fLastCommandTime = currentTime + wait;
        }
    }
}
