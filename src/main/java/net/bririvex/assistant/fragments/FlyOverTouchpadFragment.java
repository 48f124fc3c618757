/*
 * Turns touchpad gestures into view-manipulation commands: one finger drives flyover, two or more
 * fingers pan, and a pinch ends whichever is active. The inner listener keeps the active mode in
 * fCurrentMode and switches by ending the old mode before starting the new one. Start and end
 * commands are queued on a Handler, spaced kDeltaTime apart. Move commands are executed at once,
 * but only when the finger moved more than kDeltaMove and the shared fLastCommandTime slot is far
 * enough past. Flyover sends scaled absolute positions, while pan sends offsets from where the pan
 * began.
 */
package net.bririvex.assistant.fragments;

import android.os.Handler;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.metrics.MetricsEventHandler;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.tasks.ViewManipulationTask;

/**
 * Touchpad that drives flyover with one finger and panning with two, sending each as
 * ViewManipulationTask commands with kMode_FlyOver for flyover and kMode_Pan for pan.
 */
public class FlyOverTouchpadFragment extends TouchpadFragment
{
    public FlyOverTouchpadFragment()
    {
        // Reports the screen view at construction, so each new instance logs one view.
        MetricsEventHandler.sendScreenView(AssistantApp.getGATracker(), "Flyover");
    }

    @Override
	protected TouchpadFragment.TouchPadListener createTouchListener()
    {
		// Each call builds a new listener with its own mode, timing and handler state.
		return new TouchPadListener(getTheApp());
	}

    private class TouchPadListener extends TouchpadFragment.TouchPadListener
	{
        /**
         * Last reported touch position, updated on every scroll callback; the one-finger move
         * check compares against it.
         */
        private float fPrevX = 0;
        private float fPrevY = 0;

        /**
         * Position where the current pan started; pan moves are sent as offsets from it, not from
         * the previous event.
         */
        private float fPanPrevX = 0;
        private float fPanPrevY = 0;

        /**
         * Time slot of the latest sent or next scheduled command, shared by queued and immediate
         * commands; it can lie in the future while commands wait in the handler.
         */
        private long fLastCommandTime = System.currentTimeMillis();

        /**
         * Marks that neither flyover nor pan is active.
         */
        private static final int kNullMode = -1;
        /**
         * Scales positions for flyover, e.g. x = 300 is sent as 99.
         */
        private static final float kFlyoverCoeff = 0.33f;
        /**
         * Integer division gives 40 ms, so commands go out at most about 25 times per second.
         */
        private static final long kDeltaTime = 1000 / 25;

        private int fCurrentMode = kNullMode;

        /**
         * Bound to the looper of the thread that builds the listener, so queued commands run on
         * that thread.
         */
        private Handler fHandler = new Handler();

        public TouchPadListener(AssistantApp theApp)
        {
            super(theApp);
        }

        @Override
        public void onTouchPad2DScroll(ViewManipulationTask.TOUCH_STATE state, float x, float y, int numTouches, boolean isLoseFocus)
        {
            // Recorded before any mode switch so the next one-finger move is compared with this
            // position.
            fPrevX = x;
            fPrevY = y;
            if (state == ViewManipulationTask.TOUCH_STATE.START)
            {
                // An active pan is closed first, which also clears fCurrentMode, before flyover is
                // opened.
                if (fCurrentMode == ViewManipulationTask.kMode_Pan)
                {
                    performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, true);
                }

                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.START,
                        x * kFlyoverCoeff, y * kFlyoverCoeff, ViewManipulationTask.kMode_FlyOver, isLoseFocus,
                        ViewManipulationTask.kMode_FlyOver));

                fCurrentMode = ViewManipulationTask.kMode_FlyOver;
            }
            else if (state == ViewManipulationTask.TOUCH_STATE.END)
            {
                // Ends whichever mode is active; if none is, the END carries kNullMode.
                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                        0, 0, fCurrentMode, false, fCurrentMode));
                fCurrentMode = kNullMode;
            }

            // Passes true only when the state is START.
            FlyOverTouchpadFragment.this.performDelayedGesture(state == ViewManipulationTask.TOUCH_STATE.START, numTouches);
        }

        @Override
        public void onTouchPad2DScroll(float x, float y, int numTouches)
        {
            if (numTouches == 1)
            {
                if (fCurrentMode == ViewManipulationTask.kMode_Pan)
                {
                    performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, true);
                    fCurrentMode = kNullMode;
                }

                // First one-finger move after a start, a pan or a zoom: flyover is opened through
                // the queue instead of sending a move.
                if (fCurrentMode != ViewManipulationTask.kMode_FlyOver)
                {
                    fCurrentMode = ViewManipulationTask.kMode_FlyOver;
                    postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.START,
                            x * kFlyoverCoeff, y * kFlyoverCoeff, fCurrentMode, false, ViewManipulationTask.kMode_FlyOver));
                }
                else
                {
                    long currentTime = System.currentTimeMillis();
                    // Because fPrevX and fPrevY are updated on every event below, the distance is
                    // measured per event, not since the last sent command; dropped moves leave the
                    // slot unchanged.
                    if ((Math.abs(fPrevX - x) > kDeltaMove) || (Math.abs(fPrevY - y) > kDeltaMove))
                    {
                        if (currentTime - fLastCommandTime > kDeltaTime)
                        {
                            // Sent at once, not queued, with the scaled absolute position.
                            TasksManager.instance.execute(new ViewManipulationTask(x * kFlyoverCoeff,
                                    y * kFlyoverCoeff, ViewManipulationTask.kMode_FlyOver));
                            fLastCommandTime = currentTime;
                        }
                    }
                }
            }
            else
            {
                // Switching from one finger to more: the flyover END is executed immediately
                // rather than queued.
                if (fCurrentMode == ViewManipulationTask.kMode_FlyOver)
                {
                    TasksManager.instance.execute(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                            0, 0, ViewManipulationTask.kMode_FlyOver, true, ViewManipulationTask.kMode_FlyOver));
                }

                if (fCurrentMode != ViewManipulationTask.kMode_Pan)
                {
                    // performPan sets fCurrentMode to pan and records x, y as the pan origin.
                    performPan(ViewManipulationTask.TOUCH_STATE.START, x, y, numTouches, false);
                }
                else // fCurrentMode == ViewManipulationTask.kMode_Pan
                {
                    long currentTime = System.currentTimeMillis();
                    if ((Math.abs(fPanPrevX - x) > kDeltaMove) || (Math.abs(fPanPrevY - y) > kDeltaMove))
                    {
                        if (currentTime - fLastCommandTime >= kDeltaTime)
                        {
                            // The offset is cumulative from the pan origin, e.g. origin x 100 with
                            // the finger at 130 sends 30, and later at 150 sends 50.
                            TasksManager.instance.execute(new ViewManipulationTask(x - fPanPrevX, y - fPanPrevY, ViewManipulationTask.kMode_Pan));
                            fLastCommandTime = currentTime;
                        }
                    }
                }
            }

            fPrevX = x;
            fPrevY = y;
        }

        /**
         * Opens or closes a pan: START sets pan mode and END clears it; the queued command always
         * carries zero offsets.
         */
        private void performPan(ViewManipulationTask.TOUCH_STATE state, float x, float y, int numTouches, boolean isLoseFocus)
        {
            fCurrentMode = state == ViewManipulationTask.TOUCH_STATE.START ? ViewManipulationTask.kMode_Pan : kNullMode;
            postDelayedCommand(new ViewManipulationTask(state, 0, 0, ViewManipulationTask.kMode_Pan, isLoseFocus, ViewManipulationTask.kMode_Pan));
            // Pushes the slot one step further: if postDelayedCommand set it to send time T, the
            // next queued command waits until T+80 ms and immediate moves until after T+80.
            fLastCommandTime += kDeltaTime;
            fPanPrevX = x;
            fPanPrevY = y;

            FlyOverTouchpadFragment.this.performDelayedGesture(state == ViewManipulationTask.TOUCH_STATE.START, numTouches);
        }

        @Override
		public void onTouchPadZoomBegin(float x, float y)
		{
            // The flyover END is queued, but fCurrentMode is left set here; onTouchPadZoomEnd
            // clears it.
            if (fCurrentMode == ViewManipulationTask.kMode_FlyOver)
            {
                postDelayedCommand(new ViewManipulationTask(ViewManipulationTask.TOUCH_STATE.END,
                        0, 0, ViewManipulationTask.kMode_FlyOver, false, ViewManipulationTask.kMode_FlyOver));
            }
            else if (fCurrentMode == ViewManipulationTask.kMode_Pan)
            {
                performPan(ViewManipulationTask.TOUCH_STATE.END, 0, 0, 0, false);
                fCurrentMode = kNullMode;
            }

            MetricsEventHandler.trackEvent("flyover_remote", "zoom_used", "", 0L);
            // Records the zoom start in the fragment's shared action field.
            FlyOverTouchpadFragment.this.fCurrentAction = ACTION_ZOOM_START;
		}

		@Override
		public void onTouchPadZoomEnd(float x, float y)
		{
			// After a pinch, the next scroll opens a fresh mode.
			fCurrentMode = kNullMode;
			FlyOverTouchpadFragment.this.fCurrentAction = ACTION_ZOOM_END;
		}

        // Spaces queued commands at least kDeltaTime apart
        private void postDelayedCommand(final ViewManipulationTask task)
        {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - fLastCommandTime;
            // E.g. last slot 980 and now 1000 give a wait of 20 ms and a send at 1020; a future
            // slot of 1100 gives deltaTime -100, a wait of 140 and a send at 1140.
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
