/*
 * Stand-in for the Google Analytics library (play-services-analytics), which the reachable
 * registries do not serve. Only the members the app calls. No network: trackers keep their hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private boolean fAppOptOut;
    private boolean fDryRun;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setLocalDispatchPeriod(int seconds) {
        // Hits are kept locally at once; there is nothing to dispatch.
    }

    public void setDryRun(boolean dryRun) {
        fDryRun = dryRun;
    }

    public void setAppOptOut(boolean optOut) {
        fAppOptOut = optOut;
    }

    boolean acceptsHits() {
        return !fAppOptOut && !fDryRun;
    }
}
