/*
 * Turns pinch-zoom factors from a touch pad into throttled ZoomViewTask commands run by
 * TasksManager, folding small or too-frequent steps into an accumulator; subclasses handle zoom
 * begin and end.
 */
package net.bririvex.assistant.definitions.listeners;

import net.bririvex.assistant.data.AssistantApp;
import net.bririvex.assistant.tasks.TasksManager;
import net.bririvex.assistant.tasks.ZoomViewTask;
import net.bririvex.assistant.view.TouchPadView;

public abstract class ZoomListener implements TouchPadView.IZoomListener {

    public static final long kDeltaTime = 50;
    public static final float kDeltaZoom = 0.001f;
    public static final float kDeltaMove = 0.000001f;

    private AssistantApp fApp;
    private float fZoomAccumulator = 1.0f;
    private long fLastCommandTime = System.currentTimeMillis();
    private float fCurrZoom = 1.0f;

    public ZoomListener(AssistantApp app) {
        fApp = app;
    }

    @Override
    public void onTouchPadZoom(float zoom, float aX, float aY) {
        zoom *= fZoomAccumulator;
        final long now = System.currentTimeMillis();
        // The step is scaled by the zoom already sent: zoom 1.0006 gives 0.0012 at fCurrZoom 2 and
        // passes, but only 0.0006 at fCurrZoom 1 and is held; sending also waits until 50 ms have
        // passed since the last command.
        if (Math.abs(fCurrZoom * (zoom - 1)) > kDeltaZoom && now - fLastCommandTime >= kDeltaTime) {
            TasksManager.instance.execute(new ZoomViewTask(zoom));
            fCurrZoom *= zoom;
            fZoomAccumulator = 1.0f;
            fLastCommandTime = now;

        } else {
            fZoomAccumulator = zoom;
        }
    }

    @Override
    public abstract void onTouchPadZoomBegin(float aX, float aY);

    @Override
    public abstract void onTouchPadZoomEnd(float aX, float aY);
}
