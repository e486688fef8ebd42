// Stand-in for Google Analytics for Android (play-services-analytics, not served by any registry
// here): a tracker that keeps its settings and every hit sent through it. Each kept hit is the
// tracker's own parameters ("&tid" and those given to set) overlaid by the hit's parameters.
// Nothing is dispatched.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
        params.put("&tid", trackingId);
    }

    public synchronized void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public synchronized void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public synchronized void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }

    public synchronized void set(String key, String value) {
        params.put(key, value);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(params);
        if (hit != null) {
            sent.putAll(hit);
        }
        sentHits.add(Collections.unmodifiableMap(sent));
        Log.d("GAv4", "hit kept (stand-in, not dispatched): " + sent);
    }

    // Read accessors for tests.

    /** Every hit sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }

}
