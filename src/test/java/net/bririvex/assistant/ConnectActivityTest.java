/*
 * These tests drive the connect screen the way a user does, using the helpers inherited from
 * HostTestSupport: launch the screen, type an address into the manual-connection dialog, then wait
 * for a tagged dialog or for the next activity the screen starts. Each test relies on the host
 * that the base class starts before it. The last connection's ip and port are kept in the default
 * shared preferences, which later launches and the tests read. The version tests change the host's
 * document under its lock before they launch, so the connection reads the new values.
 */
package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest extends HostTestSupport {

    /**
     * Reads the same default preferences the app writes its last-connection keys to, so the tests
     * can check them and seed them.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchShowsTheConnectScreenAndTheHelpOnFirstRunOnly() {
        ConnectActivity activity = launchConnect();
        assertEquals("Assistant", ((TextView) activity.findViewById(R.id.title_toolbar)).getText().toString());
        for (int id : new int[] {R.id.connectButtonScanQR, R.id.connectButtonManual, R.id.connectButtonOldConnection}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals("Version 1.0.0", ((TextView) activity.findViewById(R.id.connectScreenVersion)).getText().toString());
        Spanned note = (Spanned) ((TextView) activity.findViewById(R.id.main_note)).getText();
        URLSpan[] links = note.getSpans(0, note.length(), URLSpan.class);
        // links[0] needs at least one URLSpan in the note; with none, this line throws
        // ArrayIndexOutOfBoundsException instead of failing an assert.
        assertEquals("http://127.0.0.1:8091/install-guide", links[0].getURL());
        assertEquals("Mac and Windows", note.subSequence(note.getSpanStart(links[0]), note.getSpanEnd(links[0])).toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("help_dialog") != null);

        // A second launch in the same test application must find that the first run was already
        // recorded, so no help fragment is added this time.
        ConnectActivity again = launchConnect();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("help_dialog"));
    }

    @Test
    public void helpLoadsTheConnectionPageForTheAppVersion() {
        // helpUrl polls for up to 15 s until the help dialog's WebView has loaded a page; the path
        // carries the app version 1.0.0 and the topic "connection".
        assertEquals("http://127.0.0.1:8091/help/1.0.0/index.html?topic=connection", helpUrl(launchConnect()));
    }

    @Test
    public void helpFallsBackToTheDefaultPrefixWhenTheVersionMapFails() throws Exception {
        // With the host stopped before launch, the version map cannot be fetched, so the help page
        // uses the "default" prefix instead of a version.
        host.stop();
        assertEquals("http://127.0.0.1:8091/help/default/index.html?topic=connection", helpUrl(launchConnect()));
    }

    @Test
    public void typedAddressReachesRemotesScreen() {
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
        // After a successful connect, the ip and port are stored under separate keys; the port is
        // whichever one the host got for this test.
        assertEquals("127.0.0.1", prefs().getString("app_last_connection_ip", ""));
        assertEquals(host.getPort(), prefs().getInt("app_last_connection_port", 0));
    }

    /**
     * The sw600dp qualifier makes Robolectric report a smallest width of 600dp, which sends the
     * app to RemoteActivityTablet instead of RemoteActivityMaster.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void typedAddressReachesTabletRemotesScreen() {
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        assertEquals(RemoteActivityTablet.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void wrongInputAndUnreachableHostShowTheirDialogs() throws Exception {
        ConnectActivity activity = launchConnect();
        // An empty address gives NO_CONNECTION_INFO, not the generic failure dialog.
        typeAddress(activity, "");
        waitForDialog(activity, DIALOG.NO_CONNECTION_INFO);
        // The inputs are a non-numeric port, port 80 and an octet of 300; each ends in the same
        // could-not-connect dialog.
        for (String wrong : new String[] {"127.0.0.1:port", "127.0.0.1:80", "127.0.0.300"}) {
            dialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
            typeAddress(activity, wrong);
            waitForDialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
            // Dismissing the dialog each time makes the next pass wait for a newly shown dialog
            // instead of finding the old one.
            press(dialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED), DialogInterface.BUTTON_POSITIVE);
        }
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port that nothing listens on, so
        // the connect attempt is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            closedPort = free.getLocalPort();
        }
        typeAddress(activity, "127.0.0.1:" + closedPort);
        waitForDialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
        // The negative button opens the troubleshooting page as an intent the activity starts,
        // which started() picks up.
        press(dialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED), DialogInterface.BUTTON_NEGATIVE);
        Intent help = started(activity);
        assertEquals("http://127.0.0.1:8091/troubleshooting", help.getDataString());
    }

    @Test
    public void busyHostShowsTheBusyDialogAndConnectsOnceFree() {
        // While the host reports busy, the app shows CLOSE_ALL_MODAL. The test then presses
        // nothing, so the app must reach the host again on its own once busy is cleared.
        host.setBusy(true);
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        waitForDialog(activity, DIALOG.CLOSE_ALL_MODAL);
        host.setBusy(false);
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void lastConnectionButtonReconnectsOrSaysThereIsNone() {
        ConnectActivity activity = launchConnect();
        // With no stored ip, the last-connection button gives NO_CONNECTION_INFO.
        activity.findViewById(R.id.connectButtonOldConnection).performClick();
        waitForDialog(activity, DIALOG.NO_CONNECTION_INFO);

        // apply() updates the in-memory preferences at once, so the click on the next line already
        // sees the new ip and port.
        prefs().edit().putString("app_last_connection_ip", "127.0.0.1").putInt("app_last_connection_port", host.getPort()).apply();
        activity.findViewById(R.id.connectButtonOldConnection).performClick();
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    @Test
    public void useLastConnectionSettingConnectsAtStart() {
        // With app_use_last_connection set, launching alone connects to the stored address, with
        // no click.
        prefs().edit().putBoolean("app_use_last_connection", true).putString("app_last_connection_ip", "127.0.0.1")
                .putInt("app_last_connection_port", host.getPort()).apply();
        ConnectActivity activity = launchConnect();
        assertEquals(RemoteActivityMaster.class.getName(), waitForStart(activity).getComponent().getClassName());
    }

    /**
     * Changes the version fields under the document's lock, because the host reads the document
     * from its own threads, then connects and waits for the version dialog.
     */
    private ConnectActivity versionMismatch(String hostVersion, String latest) {
        synchronized (host.document()) {
            host.document().put("version", hostVersion);
            host.document().put("latest_app_version", latest);
        }
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        waitForDialog(activity, DIALOG.VERSION_INCOMPATIBLE);
        return activity;
    }

    @Test
    public void newerHostAsksToUpdateTheAppFromTheStore() {
        // The host (2.1.0) is newer than the app (1.0.0) and the latest app version equals the
        // host's, so only the app needs updating; the message names major.minor with ".x".
        ConnectActivity activity = versionMismatch("2.1.0", "2.1.0");
        DialogFragment mismatch = dialog(activity, DIALOG.VERSION_INCOMPATIBLE);
        assertEquals("The host is newer. Update the app to version 2.1.x.", message(mismatch.getDialog()));
        press(mismatch, DialogInterface.BUTTON_NEUTRAL);
        Intent store = started(activity);
        assertEquals("market://details?id=net.bririvex.assistant", store.getDataString());
    }

    @Test
    public void olderHostAsksToUpdateThePlugInOnTheHost() {
        // The host (0.9.0) is older than the app (1.0.0), so the neutral button asks the host to
        // open its plug-in download page, which the host records as opened_url.
        AlertDialog mismatch = (AlertDialog) dialog(versionMismatch("0.9.0", "1.0.0"), DIALOG.VERSION_INCOMPATIBLE).getDialog();
        assertEquals("The host plug-in is older. Update the plug-in to version 1.0.x.", message(mismatch));
        mismatch.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("the host to open the download page", () -> {
            synchronized (host.document()) {
                return host.document().get("opened_url") != null;
            }
        });
        // Only the prefix is compared; the language_code value is left out of the check.
        assertTrue(host.document().get("opened_url").toString().startsWith("http://127.0.0.1:8091/plugin-download?language_code="));
    }

    @Test
    public void hostNewerThanTheLatestAppAsksToUpdateBoth() {
        // The host (2.1.0) is ahead of the latest app (2.0.0), so both sides are told to move to
        // 2.0.x.
        assertEquals("Both the app and the plug-in are out of date. Update both to version 2.0.x.",
                message(dialog(versionMismatch("2.1.0", "2.0.0"), DIALOG.VERSION_INCOMPATIBLE).getDialog()));
    }

    @Test
    public void aMismatchWithoutTheLatestVersionSaysItCannotConnect() {
        // With no latest_app_version, the mismatch is reported as the generic could-not-connect
        // dialog instead of VERSION_INCOMPATIBLE.
        synchronized (host.document()) {
            host.document().put("version", "2.1.0");
            host.document().remove("latest_app_version");
        }
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        waitForDialog(activity, DIALOG.CONN_COULD_NOT_BE_ESTABLISHED);
    }
}
