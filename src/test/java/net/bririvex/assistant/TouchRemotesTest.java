/*
 * Performs touch gestures and taps on the remotes and checks what each one changes in the host's
 * document. send builds one event with a pointer per coordinate pair, 60 ms after the previous
 * one. It keeps the last ACTION_DOWN time in fDownTime, so the later events of a gesture share it.
 * viewValue and active read the document while holding its lock, the same lock the tests take
 * before editing it. Each test opens a remote by name, acts on its views, and polls the host until
 * the expected value appears.
 */
package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.bririvex.assistant.definitions.listeners.ZoomListener;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TouchRemotesTest extends HostTestSupport {

    /**
     * The time of the last ACTION_DOWN, reused as the down time of every later event until the
     * next down.
     */
    private long fDownTime;

    /** Sends one touch event with a pointer per x, y pair, 60 ms after the previous one. */
    private void send(View view, int action, float... xy) {
        try {
            // The real thread sleeps and the main looper's clock advances by the same 60 ms.
            // uptimeMillis then reads 60 ms later, so gesture detectors see realistic gaps.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            fDownTime = now;
        }
        // There is one pointer per x, y pair, with ids 0, 1 and so on. For example, (100, 100,
        // 200, 100) gives two fingers 100 px apart; an odd trailing value is dropped.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event carries fDownTime as its down time and now as its event time, so a move's
        // elapsed time since its down is a multiple of 60 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(fDownTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        // Idling runs whatever the view posted before the next event is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The pointer index 1 is shifted into the index bits, so these are the second finger going
     * down and up. For example, ACTION_POINTER_DOWN 5 | 1 << 8 gives 261.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private double viewValue(String key) {
        // A missing key reads as 0. The value is parsed from its string form, so both whole and
        // fractional numbers in the document work.
        synchronized (host.document()) {
            Object value = view(host.document()).get(key);
            return value == null ? 0 : Double.parseDouble(value.toString());
        }
    }

    private JSONObject active() {
        // The "active" object holds the active layer, camera and saved view.
        return (JSONObject) host.document().get("active");
    }

    @Test
    public void flyOverDragsPinchesAndDoubleTapsMoveTheHostsView() {
        RemoteActivityDetail remote = openRemote("Fly over");
        View pad = remote.findViewById(R.id.touchPadView);
        // A one-finger drag is expected to rotate the view, raising orbit_x.
        send(pad, MotionEvent.ACTION_DOWN, 100, 100);
        send(pad, MotionEvent.ACTION_MOVE, 130, 110);
        send(pad, MotionEvent.ACTION_MOVE, 160, 130);
        send(pad, MotionEvent.ACTION_UP, 160, 130);
        waitForHost("the view rotated", d -> viewValue("orbit_x") > 0);

        send(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // Both fingers move 20 px right at each step, keeping their 100 px gap, which must pan the
        // view.
        send(pad, SECOND_DOWN, 100, 100, 200, 100);
        for (int step = 1; step <= 4; step++) {
            send(pad, MotionEvent.ACTION_MOVE, 100 + 20 * step, 100, 200 + 20 * step, 100);
        }
        send(pad, SECOND_UP, 180, 100, 280, 100);
        send(pad, MotionEvent.ACTION_UP, 180, 100);
        waitForHost("the view panned", d -> viewValue("pan_x") > 0);

        send(pad, MotionEvent.ACTION_DOWN, 100, 200);
        // The second finger moves from 50 to 290 px away from the first while the first stays
        // still, which must zoom in.
        send(pad, SECOND_DOWN, 100, 200, 150, 200);
        for (int step = 1; step <= 6; step++) {
            send(pad, MotionEvent.ACTION_MOVE, 100, 200, 150 + 40 * step, 200);
        }
        send(pad, SECOND_UP, 100, 200, 390, 200);
        send(pad, MotionEvent.ACTION_UP, 100, 200);
        waitForHost("the view zoomed in", d -> viewValue("zoom") > 1);

        // Two taps at the same point, sent 60 ms apart, must read as a double tap and fit the
        // page.
        send(pad, MotionEvent.ACTION_DOWN, 50, 50);
        send(pad, MotionEvent.ACTION_UP, 50, 50);
        send(pad, MotionEvent.ACTION_DOWN, 50, 50);
        send(pad, MotionEvent.ACTION_UP, 50, 50);
        waitForHost("fit to page", d -> "page".equals(view(d).get("fit")));

        // Pinch steps too small to send on their own add up to one command.
        ZoomListener pinch = new ZoomListener((net.bririvex.assistant.data.AssistantApp) remote.getApplication()) {
            public void onTouchPadZoomBegin(float x, float y) {}
            public void onTouchPadZoomEnd(float x, float y) {}
        };
        send(pad, MotionEvent.ACTION_DOWN, 100, 100);
        send(pad, SECOND_DOWN, 100, 100, 200, 100);
        send(pad, MotionEvent.ACTION_CANCEL, 100, 100, 200, 100);
        send(pad, MotionEvent.ACTION_DOWN, 100, 100);
        send(pad, MotionEvent.ACTION_UP, 100, 100);
        // The zoom is read only after the cancelled two-finger gesture and the tap, and that
        // reading is the baseline for the direct calls.
        double zoom = viewValue("zoom");
        for (int step = 0; step < 3; step++) {
            // Three steps of 1.0004 give 1.0012 whether summed or multiplied (1.0004^3 is about
            // 1.0012005), well within the 0.0001 tolerance below.
            pinch.onTouchPadZoom(1.0004f, 0, 0);
        }
        waitForHost("the small pinch", d -> viewValue("zoom") > zoom);
        assertEquals(zoom * 1.0012, viewValue("zoom"), 0.0001);
    }

    @Test
    public void flyOverGridSetsStandardViewsAndLocksItsColumns() {
        RemoteActivityDetail remote = openRemote("Fly over");
        GridView grid = remote.findViewById(R.id.grid_view);
        // The cell at position 2 must set the host's standard view to 6.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        waitForHost("the front view", d -> Long.valueOf(6).equals(view(d).get("standard_view")));

        View stretchable = remote.findViewById(R.id.icons_list_view);
        View indicator = remote.findViewById(R.id.scroll_indicator);
        // The down lands 1 px inside the scroll indicator, so the drag starts from it.
        float x = indicator.getX() + 1, y = indicator.getY() + 1;
        send(stretchable, MotionEvent.ACTION_DOWN, x, y);
        // A 400 px drag to the right must store 3 locked columns under "locked" in the
        // BririvexRemote preferences. A click on the indicator sets the value back to 1, and a tap
        // just below it leaves 1 unchanged.
        send(stretchable, MotionEvent.ACTION_MOVE, x + 400, y);
        send(stretchable, MotionEvent.ACTION_UP, x + 400, y);
        assertEquals(3, remote.getSharedPreferences("BririvexRemote", Context.MODE_PRIVATE).getInt("locked", 0));
        indicator.performClick();
        assertEquals(1, remote.getSharedPreferences("BririvexRemote", Context.MODE_PRIVATE).getInt("locked", 0));
        send(stretchable, MotionEvent.ACTION_DOWN, x, indicator.getBottom() + 2);
        send(stretchable, MotionEvent.ACTION_UP, x, indicator.getBottom() + 2);
        assertEquals(1, remote.getSharedPreferences("BririvexRemote", Context.MODE_PRIVATE).getInt("locked", 0));
    }

    @Test
    public void walkThroughToolsCameraPlanViewAndTouchpadReachTheHost() {
        synchronized (host.document()) {
            // The version is set before the remote opens. The elevator tool at the end must then
            // report that it needs 2021.
            host.document().put("vw_version", "2020");
        }
        RemoteActivityDetail remote = openRemote("Walk through");
        remote.findViewById(R.id.activateWalkTool).performClick();
        // The host records the walk tool as 101 and look-around as 102.
        waitForHost("the walk tool", d -> Long.valueOf(101).equals(view(d).get("tool")));
        View pad = remote.findViewById(R.id.touchPadView);
        send(pad, MotionEvent.ACTION_DOWN, 100, 100);
        send(pad, MotionEvent.ACTION_MOVE, 100, 140);
        send(pad, MotionEvent.ACTION_MOVE, 100, 180);
        send(pad, MotionEvent.ACTION_UP, 100, 180);
        // A downward one-finger drag on the pad must move the walk forward, raising walk_y.
        waitForHost("a step", d -> viewValue("walk_y") > 0);
        remote.findViewById(R.id.activateLookAroundTool).performClick();
        waitForHost("the look-around tool", d -> Long.valueOf(102).equals(view(d).get("tool")));

        remote.findViewById(R.id.activateCameraButton).performClick();
        androidx.fragment.app.DialogFragment[] picker = new androidx.fragment.app.DialogFragment[1];
        // A one-slot array lets the lambda store the fragment. The wait ends only once the
        // fragment exists and its dialog has been created.
        waitUntil("the camera picker", () -> (picker[0] = (androidx.fragment.app.DialogFragment)
                remote.getSupportFragmentManager().findFragmentByTag("cameras_dialog_tag")) != null && picker[0].getDialog() != null);
        ListView cameras = ((AlertDialog) picker[0].getDialog()).getListView();
        // Row 1 of the picker must be "Garden camera", which the host must then report as the
        // active camera.
        assertEquals("Garden camera", ((TextView) cameras.getChildAt(1)).getText().toString());
        cameras.performItemClick(cameras.getChildAt(1), 1, 1);
        waitForHost("the camera", d -> "Garden camera".equals(active().get("camera")));

        remote.findViewById(R.id.setPlanViewButton).performClick();
        // The plan view sets standard view 0 and clears the camera.
        waitForHost("the plan view", d -> Long.valueOf(0).equals(view(d).get("standard_view")) && view(d).get("camera") == null);

        synchronized (host.document()) {
            ((org.json.simple.JSONArray) host.document().get("cameras")).clear();
        }
        remote.findViewById(R.id.activateCameraButton).performClick();
        waitUntil("the no-cameras message", () -> "There are no cameras.".equals(ShadowToast.getTextOfLatestToast()));
        remote.findViewById(R.id.activateElevatorTool).performClick();
        waitForDialog(remote, DIALOG.COMMAND_NOT_SUPPORTED);
        assertTrue(message(dialog(remote, DIALOG.COMMAND_NOT_SUPPORTED).getDialog()).contains("2021"));
    }

    @Test
    public void walkThroughOnASheetLayerSaysItIsUnavailable() {
        synchronized (host.document()) {
            // The active layer is made a sheet layer before opening, which must stop the
            // walk-through with its dialog.
            active().put("layer", "Sheet-1");
        }
        RemoteActivityDetail remote = openRemote("Walk through");
        waitForDialog(remote, DIALOG.WALKTHROUGH_UNAVAILABLE_SHEET_LAYER);
    }

    @Test
    public void viewPresentationActivatesSheetsAndSavedViews() {
        RemoteActivityDetail remote = openRemote("View presentation");
        ListView list = remote.findViewById(R.id.listView);
        // Three rows are expected, one per sheet layer in the document.
        waitUntil("the sheet layers", () -> list.getChildCount() == 3);
        list.performItemClick(list.getChildAt(1), 1, 1);
        waitForHost("Sheet-2 activated", d -> "Sheet-2".equals(active().get("layer")));
        // Next and previous step through sheet layers in list order: from Sheet-2 to Sheet-3 and
        // back.
        remote.findViewById(R.id.buttonNext).performClick();
        waitForHost("Sheet-3 activated", d -> "Sheet-3".equals(active().get("layer")));
        remote.findViewById(R.id.buttonPrev).performClick();
        waitForHost("Sheet-2 again", d -> "Sheet-2".equals(active().get("layer")));

        remote.findViewById(R.id.toggleButtonSavedViews).performClick();
        // The toggle reuses the same list for saved views. The wait checks that the first row is
        // "Entry view" so the old rows are not taken for the new ones.
        waitUntil("the saved views", () -> list.getChildCount() == 3
                && ((TextView) list.getChildAt(0)).getText().toString().equals("Entry view"));
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitForHost("the saved view restored", d -> "Upper floor".equals(active().get("saved_view")));
        // LayersList requests are counted before the refresh; the refresh must issue at least one
        // more.
        int lists = host.requestCount("LayersList");
        shadowOf(remote).clickMenuItem(R.id.remoteDef_base_menuitem_refresh);
        waitUntil("a reload", () -> host.requestCount("LayersList") > lists);
    }
}
