package net.bririvex.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import net.bririvex.assistant.data.GroupManager;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import hoststandin.HostStandIn;

/** Starts the host stand-in for each test, and drives the app the way a user does. */
public abstract class HostTestSupport {

    protected HostStandIn host;

    @Before
    public void startHost() throws Exception {
        // The app's process-wide singletons must not outlive the test's application.
        for (Class<?> singleton : new Class<?>[] {ConnectionManager.class, GroupManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        host = new HostStandIn(0, 8091, "stubs/host/document.json");
    }

    @After
    public void stopHost() throws Exception {
        host.stop();
    }

    /** Runs the main looper, with its clock, until the condition holds; fails after 15 s. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the help dialog loads, once it has loaded one. */
    public static String helpUrl(FragmentActivity activity) {
        String[] url = new String[1];
        waitUntil("the help page", () -> {
            DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("help_dialog");
            android.webkit.WebView web = help == null || help.getDialog() == null ? null : help.getDialog().findViewById(R.id.webView);
            return web != null && (url[0] = shadowOf(web).getLastLoadedUrl()) != null;
        });
        return url[0];
    }

    public static DialogFragment dialog(FragmentActivity activity, DIALOG type) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.name());
    }

    public static void waitForDialog(FragmentActivity activity, DIALOG type) {
        waitUntil(type.name() + " dialog", () -> {
            DialogFragment f = dialog(activity, type);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
    }

    public static void press(DialogFragment fragment, int which) {
        ((AlertDialog) fragment.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message(android.app.Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the address into the manual-connection dialog and presses OK. */
    public static void typeAddress(ConnectActivity activity, String address) {
        activity.findViewById(R.id.connectButtonManual).performClick();
        waitForDialog(activity, DIALOG.MANUAL_CONNECTION);
        DialogFragment manual = dialog(activity, DIALOG.MANUAL_CONNECTION);
        ((EditText) manual.getDialog().findViewById(R.id.editText)).setText(address);
        press(manual, DialogInterface.BUTTON_POSITIVE);
    }

    /** The next activity the given one started, or null. */
    public static Intent started(FragmentActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    public static Intent waitForStart(FragmentActivity activity) {
        Intent[] intent = new Intent[1];
        waitUntil("an activity start", () -> (intent[0] = started(activity)) != null);
        return intent[0];
    }

    public static ConnectActivity launchConnect() {
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        return controller.get();
    }

    /** Connects through the typed address and opens the remotes screen the app starts. */
    public <T extends FragmentActivity> T remotesScreen(Class<T> screen) {
        return remotesScreenController(screen).get();
    }

    /** As remotesScreen, with the controller that drives the screen's life cycle. */
    public <T extends FragmentActivity> ActivityController<T> remotesScreenController(Class<T> screen) {
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        Intent next = waitForStart(activity);
        assertTrue(next.getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, next).setup();
    }

    /** Opens the named remote from the phone's remotes list, as a user taps it. */
    public RemoteActivityDetail openRemote(String name) {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        android.widget.ListView list = screen.findViewById(R.id.remotesList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            if (((android.widget.TextView) row.findViewById(R.id.remoteName)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
            }
        }
        return Robolectric.buildActivity(RemoteActivityDetail.class, waitForStart(screen)).setup().get();
    }

    /** Draws the view once, as the screen does before the user can touch it. */
    public static android.view.View drawn(android.view.View view) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, view.getWidth()),
                Math.max(1, view.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        return view;
    }

    /** A tap (down and up) at the point inside the view. */
    public static void tap(android.view.View view, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Object hostValue(HostStandIn host, String list, String name, String key) {
        synchronized (host.document()) {
            return host.find(list, name).get(key);
        }
    }

    /** Waits until the host's document satisfies the condition. */
    public void waitForHost(String what, java.util.function.Predicate<org.json.simple.JSONObject> condition) {
        waitUntil(what, () -> {
            synchronized (host.document()) {
                return condition.test(host.document());
            }
        });
    }

    public static org.json.simple.JSONObject view(org.json.simple.JSONObject document) {
        return (org.json.simple.JSONObject) document.get("view");
    }

    public String address() {
        return "127.0.0.1:" + host.getPort();
    }
}
