/*
 * These tests call ConnectionManager directly, with the activity passed to each call, and check
 * the PRE_CONNECTION_RESULT each entry point returns before any connection is made. They then
 * follow the outcome to a dialog or to a started activity. The second test pauses the screen while
 * a connection proceeds and checks that the resulting screen start only happens after resume.
 */
package net.bririvex.assistant;

import static net.bririvex.assistant.data.connection.ConnectionManager.PRE_CONNECTION_RESULT.ILLEGAL_STRING;
import static net.bririvex.assistant.data.connection.ConnectionManager.PRE_CONNECTION_RESULT.IP_NOT_VALID;
import static net.bririvex.assistant.data.connection.ConnectionManager.PRE_CONNECTION_RESULT.NO_CONNECTION_INFO;
import static net.bririvex.assistant.data.connection.ConnectionManager.PRE_CONNECTION_RESULT.PORT_NOT_VALID;
import static net.bririvex.assistant.data.connection.ConnectionManager.PRE_CONNECTION_RESULT.VALIDATION_PASSED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import net.bririvex.assistant.data.connection.BaseServerConnection;
import net.bririvex.assistant.data.connection.ConnectionManager;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ConnectionRulesTest extends HostTestSupport {

    @Test
    public void addressesAndPortsAreCheckedBeforeAnyConnection() {
        ConnectActivity activity = launchConnect();
        // The base class clears the singleton's instance field before each test, so this builds a
        // fresh manager over the activity's preferences.
        ConnectionManager manager = ConnectionManager.getInstance(activity.getSharedPrefs());
        // ":8090" has no address before the colon, so it gives NO_CONNECTION_INFO; an IPv4 address
        // with two colons cannot be split into address and port, so it gives ILLEGAL_STRING.
        assertEquals(NO_CONNECTION_INFO, manager.connectWithString(":8090", activity));
        assertEquals(ILLEGAL_STRING, manager.connectWithString("127.0.0.1:80:90", activity));
        // With a valid port passed separately, only the address check can fail: a hostname, octet
        // 256, three octets, a trailing semicolon, a doubled "::", two addresses in one, and seven
        // IPv6 groups.
        for (String address : new String[] {"localhost", "127.0.0.256", "127.0.0", "127.0.0.1;", "1::2::3", "127.0.0.1;::1", "1:2:3:4:5:6:7"}) {
            assertEquals(address, IP_NOT_VALID, manager.connectToServer(address, host.getPort(), activity));
        }
        // These are the ports just below and just above the accepted range; 65536 is one past the
        // 16-bit maximum.
        assertEquals(PORT_NOT_VALID, manager.connectWithString("127.0.0.1:1022", activity));
        assertEquals(PORT_NOT_VALID, manager.connectWithString("127.0.0.1:65536", activity));

        activity.getSharedPrefs().edit().putString("app_last_connection_ip", "::1").apply();
        // The IPv6 loopback passes validation, yet no connection comes up and the failure dialog
        // follows, so validation and connecting are separate steps.
        assertEquals(VALIDATION_PASSED, manager.connectWithLastConnection(activity));
        waitForDialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);

        // Nothing listens on the first address, so the second one is used and remembered.
        assertEquals(VALIDATION_PASSED, manager.connectWithString(" 127.0.0.2 ; 127.0.0.1:" + host.getPort(), activity));
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
        assertEquals("127.0.0.1", activity.getSharedPrefs().getString("app_last_connection_ip", ""));

        // A new connection closes the one it replaces.
        BaseServerConnection first = manager.getConnection_OnThread();
        // Waiting for the first connection to be up is needed; otherwise the later isConnected()
        // false would prove nothing.
        waitUntil("the main connection", first::isConnected);
        assertEquals(VALIDATION_PASSED, manager.connectToServer("127.0.0.1", host.getPort(), activity));
        // This is checked right after connectToServer returns, so the old connection is already
        // closed within that call.
        assertFalse(first.isConnected());
    }

    @Test
    public void aPausedScreenGetsTheConnectionsMessagesOnResume() {
        // The controller is kept, unlike in launchConnect, so the test can pause and resume the
        // screen.
        ActivityController<ConnectActivity> controller = Robolectric.buildActivity(ConnectActivity.class).setup();
        typeAddress(controller.get(), address());
        controller.pause();
        // A ListAllowedRemotes request shows the connection went on while the screen was paused.
        waitUntil("the allowed remotes", () -> host.requestCount("ListAllowedRemotes") > 0);
        // The condition holds at once, so this only idles the main looper to run work already
        // posted.
        waitUntil("a moment", () -> true);
        // Nothing may start while paused; the start must wait for resume.
        assertNull(started(controller.get()));
        controller.resume();
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(controller.get()).getComponent().getClassName());
    }
}
