package net.bririvex.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import net.bririvex.assistant.data.AssistantApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenViewsAndEventsReachTheTrackerUntilTheUserOptsOut() {
        ConnectActivity activity = HostTestSupport.launchConnect();
        activity.findViewById(R.id.connectButtonManual).performClick();
        Tracker tracker = AssistantApp.getGATracker();
        boolean screenView = false, event = false;
        for (Map<String, String> hit : tracker.getHits()) {
            screenView |= "screenview".equals(hit.get("t")) && "Connect Activity".equals(hit.get("cd"));
            event |= "event".equals(hit.get("t")) && "connect_manually".equals(hit.get("ea"));
        }
        assertTrue(screenView && event);

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("trackingPreference", true).commit();
        int kept = tracker.getHits().size();
        activity.findViewById(R.id.connectButtonManual).performClick();
        assertEquals(kept, tracker.getHits().size());

        // A new start begins opted in until the stored choice is read.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).setAppOptOut(false);
        RuntimeEnvironment.getApplication().onCreate();
        activity.findViewById(R.id.connectButtonManual).performClick();
        assertEquals(0, AssistantApp.getGATracker().getHits().size());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("trackingPreference", false).commit();
    }
}
