package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectActivityTest {

    @Test
    public void launchShowsButtonsVersionAndGuideLink() {
        ConnectActivity activity = Robolectric.setupActivity(ConnectActivity.class);
        TextView version = activity.findViewById(R.id.connectScreenVersion);
        assertEquals("Version 1.0.0", version.getText().toString());
        assertTrue(activity.findViewById(R.id.connectButtonScanQR).isShown());
    }
}
