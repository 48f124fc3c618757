/*
 * Passes a connect failure whose text reports ENETUNREACH to the live connection's
 * checkImmediateClose. This must bring up the connection-lost dialog on the remotes screen.
 */
package net.bririvex.assistant.data.connection;

import net.bririvex.assistant.HostTestSupport;
import net.bririvex.assistant.RemoteActivityMaster;
import net.bririvex.assistant.dialogs.AlertDialogFragment.DIALOG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectionLossTest extends HostTestSupport {

    @Test
    public void anUnreachableNetworkIsReportedAsALostConnection() {
        RemoteActivityMaster screen = remotesScreen(RemoteActivityMaster.class);
        // The connection is the one the remotes screen is using, taken through its shared
        // preferences.
        MainServerConnection connection = ConnectionManager.getInstance(screen.getSharedPrefs()).getConnection_OnThread();
        connection.checkImmediateClose("connect failed: ENETUNREACH (Network is unreachable)");
        waitForDialog(screen, DIALOG.CONNECTION_LOST);
    }
}
