// Stand-in for Google Analytics' Tracker: each hit is written to android.util.Log (tag GAv4).
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String trackingId;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        this.analytics = analytics;
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        if (trackingId == null) {
            Log.e("GAv4", "Missing tracking id (&tid) parameter. Hit dropped");
            return;
        }
        Log.i("GAv4", (analytics.isDryRun() ? "Dry run hit " : "Hit ") + trackingId + " " + params);
    }
}
