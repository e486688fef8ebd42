// Stand-in for the GameAnalytics Android SDK (not served by any registry here): it keeps the
// configuration, the keys and every business event so a test can read them. Nothing is sent.
// As in the real SDK, configure calls made after initializeWithGameKey are ignored.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GameAnalytics {
    private static final String TAG = "GameAnalytics";

    /** One addBusinessEventWithCurrency call, with every argument the caller gave. */
    public static final class BusinessEvent {
        public final String currency;
        public final int amount;
        public final String itemType;
        public final String itemId;
        public final String cartType;
        public final String receipt;
        public final String store;
        public final String signature;

        BusinessEvent(String currency, int amount, String itemType, String itemId, String cartType,
                      String receipt, String store, String signature) {
            this.currency = currency;
            this.amount = amount;
            this.itemType = itemType;
            this.itemId = itemId;
            this.cartType = cartType;
            this.receipt = receipt;
            this.store = store;
            this.signature = signature;
        }
    }

    private static boolean infoLog;
    private static boolean verboseLog;
    private static List<String> resourceCurrencies = Collections.emptyList();
    private static List<String> resourceItemTypes = Collections.emptyList();
    private static String build;
    private static String gameKey;
    private static String secretKey;
    private static boolean initialized;
    private static final List<BusinessEvent> businessEvents = new ArrayList<>();

    private GameAnalytics() {
    }

    public static synchronized void setEnabledInfoLog(boolean enabled) {
        infoLog = enabled;
    }

    public static synchronized void setEnabledVerboseLog(boolean enabled) {
        verboseLog = enabled;
    }

    public static synchronized void configureAvailableResourceCurrencies(String... currencies) {
        if (ignoredAfterInit("configureAvailableResourceCurrencies")) {
            return;
        }
        resourceCurrencies = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(currencies)));
    }

    public static synchronized void configureAvailableResourceItemTypes(String... itemTypes) {
        if (ignoredAfterInit("configureAvailableResourceItemTypes")) {
            return;
        }
        resourceItemTypes = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(itemTypes)));
    }

    public static synchronized void configureBuild(String buildVersion) {
        if (ignoredAfterInit("configureBuild")) {
            return;
        }
        build = buildVersion;
    }

    public static synchronized void initializeWithGameKey(Activity activity, String key, String secret) {
        gameKey = key;
        secretKey = secret;
        initialized = true;
        Log.d(TAG, "initializeWithGameKey: " + key + " (stand-in, no server)");
    }

    public static synchronized void addBusinessEventWithCurrency(String currency, int amount, String itemType,
                                                                 String itemId, String cartType, String receipt,
                                                                 String store, String signature) {
        // Events are kept in memory even before initializeWithGameKey and never sent anywhere; the
        // real GameAnalytics SDK sends business events to its server and drops events made before
        // it is initialized.
        businessEvents.add(new BusinessEvent(currency, amount, itemType, itemId, cartType, receipt, store, signature));
        Log.d(TAG, "business event: " + currency + " " + amount + " " + itemType + ":" + itemId);
    }

    private static boolean ignoredAfterInit(String call) {
        if (initialized) {
            Log.w(TAG, call + " ignored: it must be called before initializeWithGameKey");
        }
        return initialized;
    }

    // Read accessors for tests.

    public static synchronized String getGameKey() {
        return gameKey;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized List<BusinessEvent> getBusinessEvents() {
        return Collections.unmodifiableList(new ArrayList<>(businessEvents));
    }

    /** Forgets all configuration and recorded events. */
    public static synchronized void reset() {
        infoLog = false;
        verboseLog = false;
        resourceCurrencies = Collections.emptyList();
        resourceItemTypes = Collections.emptyList();
        build = null;
        gameKey = null;
        secretKey = null;
        initialized = false;
        businessEvents.clear();
    }
}
