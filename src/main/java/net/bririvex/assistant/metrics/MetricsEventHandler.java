/*
 * Sends analytics events and screen views through the app's shared Google Analytics tracker and
 * turns changes to three connection-related preferences into events. trackPreferenceChanges
 * registers a listener whose callback maps each watched key to a category and action from
 * MetricsConstants and passes them to trackEvent. The caller should keep the returned listener,
 * since SharedPreferences holds registered listeners only weakly.
 */
package net.bririvex.assistant.metrics;

import android.content.SharedPreferences;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import net.bririvex.assistant.data.AssistantApp;

public class MetricsEventHandler {

    public static void trackEvent(String category, String action, String label, long value) {
        // The guard compares two different string literals, so equals is false and the negated
        // test always lets the body run; the same holds in the other two methods.
        if(!"prod".equals("branch")) {
            Tracker t = AssistantApp.getGATracker();
            // Build and send an Event.
            if(label.length() > 0) {
                t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                        .setLabel(label).setCustomDimension(1, "PRODUCTION-ENVIROMENT").setValue(value)
                        .build());
            } else {
                t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
                        .setLabel(null).setCustomDimension(1, "PRODUCTION-ENVIROMENT")
                        .build());

            }
        }
    }

    public static void sendScreenView(Tracker analyticsTracker, String screenName) {
        if(!"prod".equals("branch")) {
            // The screen name is set on the tracker before the hit is built, because the AppView
            // hit takes its screen from the tracker's current state.
            analyticsTracker.setScreenName(screenName);
            analyticsTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * These have to match the keys the settings screens write. They are compile-time constants,
     * which lets the listener's switch use them as case labels.
     */
    public static final String serverIPkey = "serverIP";
    public static final String serverPortKey = "serverPort";
    public static final String lastConnectionCheckboxKey = "app_use_last_connection";


    public static SharedPreferences.OnSharedPreferenceChangeListener trackPreferenceChanges(SharedPreferences prefs) {
        SharedPreferences.OnSharedPreferenceChangeListener prefListener = null;
        if(!"prod".equals("branch")) {
            prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                // Only the three keys below produce events, and any other key passes through the
                // switch with no effect. A null key throws NullPointerException from the string
                // switch.
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    switch (key) {
                        case serverIPkey:
                            trackEvent(MetricsConstants.CATEGORY_CONNECTION_SETTINGS,
                                    MetricsConstants.SET_SERVER_IP_AND_PORT, "IP", 0);
                            break;
                        case serverPortKey:
                            // The new port becomes the event value, so port 8080 sends label
                            // "Port" with value 8080.
                            trackEvent(MetricsConstants.CATEGORY_CONNECTION_SETTINGS,
                                    MetricsConstants.SET_SERVER_IP_AND_PORT, "Port",
                                    prefs.getInt(key, 0));
                            break;
                        case lastConnectionCheckboxKey:
                            // An absent key counts as false and reports the OFF action. The empty
                            // label sends the event through trackEvent's no-value branch.
                            if (prefs.getBoolean(key, false)) {
                                trackEvent(MetricsConstants.CATEGORY_GENERAL_SETTINGS,
                                        MetricsConstants.USE_LAST_CONNECTION_ON, "", 0);
                            } else {
                                trackEvent(MetricsConstants.CATEGORY_GENERAL_SETTINGS,
                                        MetricsConstants.USE_LAST_CONNECTION_OFF, "", 0);
                            }
                            break;
                    }
                }
            };
            // Each call creates and registers a new listener, so calling this twice sends every
            // event twice.
            prefs.registerOnSharedPreferenceChangeListener(prefListener);
        }
        // Null comes back only if the guard above fails.
        return prefListener;
    }
}
