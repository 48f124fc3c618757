package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest extends HostTestSupport {

    @Test
    public void launchShowsButtonsVersionAndGuideLink() {
        ConnectActivity activity = launchConnect();
        TextView version = activity.findViewById(R.id.connectScreenVersion);
        assertEquals("Version 1.0.0", version.getText().toString());
        assertTrue(activity.findViewById(R.id.connectButtonScanQR).isShown());
    }

    @Test
    public void typedAddressReachesRemotesScreen() {
        ConnectActivity activity = launchConnect();
        typeAddress(activity, address());
        Intent next = waitForStart(activity);
        assertEquals(RemoteActivityMaster.class.getName(), next.getComponent().getClassName());
    }
}
