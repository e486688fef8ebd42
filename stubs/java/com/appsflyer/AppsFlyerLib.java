// Stand-in for the AppsFlyer Android SDK (not served by any registry here): it keeps the settings,
// the conversion listener, the dev key and every tracked event so a test can read them, and gives
// each install one UID kept in SharedPreferences. Nothing is sent anywhere and, since no AppsFlyer
// server answers, the conversion listener is never called.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final String KEY_UID = "AF_INSTALLATION";

    private static AppsFlyerLib instance = new AppsFlyerLib();

    /** One trackEvent call: the event name and a copy of the values the caller gave. */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;

        TrackedEvent(String name, Map<String, Object> values, String customerUserId) {
            this.name = name;
            this.values = values == null ? null : Collections.unmodifiableMap(new HashMap<>(values));
            this.customerUserId = customerUserId;
        }
    }

    private boolean collectIMEI;
    private boolean collectAndroidID;
    private AppsFlyerConversionListener conversionListener;
    private String devKey;
    private String customerUserId;
    private final List<TrackedEvent> trackedEvents = new ArrayList<>();

    public static synchronized AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public synchronized void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public synchronized void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public synchronized void startTracking(Application application, String key) {
        devKey = key;
        Log.d(TAG, "startTracking: key = " + key + " (stand-in, no server)");
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        trackedEvents.add(new TrackedEvent(eventName, eventValues, customerUserId));
        Log.d(TAG, "trackEvent: " + eventName + " " + eventValues);
    }

    // Read accessors for tests.

    /** The key given to startTracking, or null before it. */
    public synchronized String getDevKey() {
        return devKey;
    }

    public synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(trackedEvents));
    }

    /** Drops all recorded state (the persisted UID stays in SharedPreferences). */
    public static synchronized void reset() {
        instance = new AppsFlyerLib();
    }
}
