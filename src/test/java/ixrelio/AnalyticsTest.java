/*
 * Robolectric tests that play a scripted game session through Gtv3 and GtAnalytics and check what
 * each analytics channel recorded. The channels are the SDK server's login, purchase and install
 * records, Facebook app events read from the log, AdWords conversion labels, AppsFlyer events,
 * GameAnalytics business events and Google Analytics hits. The second test turns the analysts off
 * in the server's promote info before the host starts, so the same session must reach none of them
 * while AdWords still reports. settle() lets queued server calls and their replies finish before
 * anything is asserted.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.appsflyer.AppsFlyerLib;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import ixrelio.analytics.AnalyticsDefine;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.OrderTrace;

/** Game events reach the analysts that the promote info enables. */
public class AnalyticsTest extends SdkTestBase {

    /**
     * These libraries keep their recorded events in static state, so without this reset one test's
     * events would show up in the next.
     */
    @Before
    public void clearStandIns() {
        AppsFlyerLib.reset();
        GameAnalytics.reset();
        AdWordsConversionReporter.clearReported();
        GoogleAnalytics.reset();
    }

    @Test
    public void gameEventsReachEveryEnabledAnalyst() throws Exception {
        // The host's own startup calls are settled before any game event is sent.
        startHost();
        settle();
        playSession();

        assertEquals("Hero", lastRecord("login").get("character_name"));
        assertEquals("3", lastRecord("login").get("sid"));
        assertEquals("30", lastRecord("purchase").get("money"));
        assertEquals("3", lastRecord("purchase").get("sid"));
        // Only one install record is expected for the whole session.
        assertEquals(1, server.records("install").size());

        String fb = facebookAppEvents();
        for (String event : new String[] {"login_server", "fb_mobile_level_achieved",
                "fb_mobile_tutorial_completion", "fb_mobile_purchase"}) {
            assertTrue(event, fb.contains("\"_eventName\":\"" + event + "\""));
        }
        assertEquals("[exInstallLabel, exFirstLabel, exNewLabel, exInAppLabel]", adWordsLabels().toString());
        List<AppsFlyerLib.TrackedEvent> af = AppsFlyerLib.getInstance().getTrackedEvents();
        assertEquals("af_login", af.get(0).name);
        assertEquals("3", af.get(0).values.get("serverId"));
        assertEquals("af_purchase", af.get(1).name);
        // af_revenue carries the money 30 as a number, while the server's purchase record holds
        // the string "30".
        assertEquals(30, af.get(1).values.get("af_revenue"));
        assertEquals("exgame0game0key00000000000000000", GameAnalytics.getGameKey());
        // The business event's amount is 3000, not the 30 that the server's purchase record holds.
        assertEquals(3000, GameAnalytics.getBusinessEvents().get(0).amount);
        List<String> hits = new ArrayList<>();
        // Each hit is named by its event category (&ec) or, when it has none, by its product
        // action (&pa); the purchase hit is the one named by &pa.
        for (Map<String, String> hit : GoogleAnalytics.getInstance(app).getTrackers().get(0).getSentHits()) {
            hits.add(hit.containsKey("&ec") ? hit.get("&ec") : hit.get("&pa"));
        }
        // The level and tutorial events send no Google Analytics hit, so the list runs from login
        // and role creation through the three GtAnalytics calls to the purchase.
        assertEquals("[Login, Create Role, GetMoney, BuyItem, Game Progress, purchase]", hits.toString());
    }

    @Test
    public void analystsDisabledInThePromoteInfoGetNothing() throws Exception {
        // The promote info is edited in the server's data before startHost, so the host reads the
        // disabled flags when it starts.
        JSONObject promo = server.data().getJSONObject("promoteInfo");
        // Facebook's analytics switch is enableAnalytic, while the other analysts use enable.
        promo.getJSONObject("Facebook").put("enableAnalytic", "false");
        for (String name : new String[] {"AppsFlyer", "GoogleAnalytics", "DrariNor", "GameAnalytics"}) {
            promo.getJSONObject(name).put("enable", "false");
        }
        promo.remove("Firebase"); // absent sections count as disabled
        promo.remove("Twitter");
        startHost();
        settle();
        playSession();
        // A second settle lets any call queued by the session's replies finish too, so an empty
        // record list is not just a late one.
        settle();

        assertTrue(server.records("login").isEmpty());
        assertTrue(server.records("purchase").isEmpty());
        assertTrue(server.records("install").isEmpty());
        assertEquals("", facebookAppEvents());
        assertTrue(AppsFlyerLib.getInstance().getTrackedEvents().isEmpty());
        assertTrue(GoogleAnalytics.getInstance(app).getTrackers().isEmpty());
        assertFalse(GameAnalytics.isInitialized());
        assertTrue(GameAnalytics.getBusinessEvents().isEmpty());
        // AdWords stays enabled and still gets its conversions
        assertEquals("[exInstallLabel, exFirstLabel, exNewLabel, exInAppLabel]", adWordsLabels().toString());
    }

    /**
     * Sends each game event once. The purchase is built from an order trace with money 30 and
     * point 300, and settle() then waits for the server calls the session queued.
     */
    private static void playSession() throws Exception {
        Gtv3.loginWithServerId("Hero", 3);
        Gtv3.createRole();
        Gtv3.achievedLevel(12);
        Gtv3.completedTutorial("intro", true);
        GtAnalytics.getMoney("Gold", 100, "Quest", "q1");
        GtAnalytics.buyItem("Gold", 50, "Potion", "p1");
        GtAnalytics.gameProgress(AnalyticsDefine.ProgressionStatus.Complete, "a", "b", "c");
        // what official billing hands over on a purchase
        GtAnalytics.purchaseEvent(OrderTrace.fromAPKBilling(
                "{\"cmid\":\"GT7\",\"pid\":\"gem_small\",\"money\":\"30\",\"point\":\"300\"}"));
        settle();
    }

    /** The Facebook SDK logs each app event it creates (debug logging is on in testing mode). */
    private static String facebookAppEvents() {
        StringBuilder events = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            // Only lines announcing a created event are kept, one per line, so the result is empty
            // when no event was made.
            if (item.msg.startsWith("Created app event")) {
                events.append(item.msg).append('\n');
            }
        }
        return events.toString();
    }

    private static List<String> adWordsLabels() {
        List<String> labels = new ArrayList<>();
        for (AdWordsConversionReporter.Conversion conversion : AdWordsConversionReporter.reported()) {
            labels.add(conversion.label);
        }
        return labels;
    }

    /** Waits for the calls queued on AsyncTask's serial executor so far, then runs their replies. */
    static void settle() throws Exception {
        // An empty task placed at the end of the serial executor's queue; once it completes, every
        // AsyncTask queued before it has finished its background work.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get();
        idle();
    }
}
