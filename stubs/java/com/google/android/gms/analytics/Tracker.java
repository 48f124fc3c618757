/*
 * Stand-in for the Google Analytics tracker: keeps each hit it is sent and logs it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final GoogleAnalytics fAnalytics;
    private final String fTrackingId;
    private final List<Map<String, String>> fHits = new ArrayList<>();
    private String fScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        fAnalytics = analytics;
        fTrackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        fScreenName = screenName;
    }

    public synchronized void send(Map<String, String> params) {
        if (!fAnalytics.acceptsHits()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(params);
        hit.put("tid", fTrackingId);
        if (fScreenName != null) {
            hit.put("cd", fScreenName);
        }
        fHits.add(hit);
        Log.i("GAv4", hit.toString());
    }

    /**
     * The real Tracker has no such method. This stub returns a copy of the hits kept so far.
     */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(fHits);
    }
}
