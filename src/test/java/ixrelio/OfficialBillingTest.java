/*
 * Tests the APK billing page that Gtv3.startGtBilling opens, under different sdkMode and
 * gameChannel meta-data. openBilling writes the meta-data before the host starts and drains the
 * start-up intents. It then expects the billing call to start exactly the apkBilling page and
 * builds that screen. The tests click on the page and check the dialog text, the purchase callback
 * counter and the server's "purchase" records.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicInteger;

import ixrelio.activity.GtWebView;
import ixrelio.example.ExampleHostActivity;
import ixrelio.example.PageDriver;

public class OfficialBillingTest extends SdkTestBase {

    /**
     * Counts calls of the callback passed to startGtBilling: 1 after a successful buy, 0 after a
     * refusal.
     */
    private final AtomicInteger paid = new AtomicInteger();
    private GtWebView screen;
    private String html;

    /** Starts the host with the given mode and channel, then startGtBilling; false when no page opened. */
    private boolean openBilling(String mode, String channel) throws Exception {
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("gt.sdkMode", mode);
        meta.putString("gt.gameChannel", channel);
        ExampleHostActivity host = startHost().get();
        // Empties the host's whole queue of started intents, so the next nextStarted call sees
        // only what startGtBilling opened.
        while (nextStarted(host) != null) {
            // the login page of the host's start
        }
        Gtv3.startGtBilling(7, paid::incrementAndGet);
        Intent page = nextStarted(host);
        // False when billing started nothing, as with production mode on the google_play channel.
        if (page == null) {
            return false;
        }
        assertTrue(page.getStringExtra("url").endsWith("mobile/apkBilling.shtml"));
        screen = Robolectric.buildActivity(GtWebView.class, page).setup().get();
        html = PageDriver.fetch(page);
        return true;
    }

    @Test
    public void officialChannelPaysOnThePageAndReportsThePurchase() throws Exception {
        assertTrue(openBilling("production", "ixrelio_official"));
        PageDriver.click(screen, html, "buy gem_large");
        assertEquals("儲值/儲值成功", dialogText());
        assertEquals(1, paid.get());
        assertTrue(screen.isFinishing());
        // The purchase report reaches the server after the page has closed, so this polls until it
        // is recorded.
        waitFor(() -> !server.records("purchase").isEmpty());
        assertEquals("150", lastRecord("purchase").get("money"));
        assertEquals("7", lastRecord("purchase").get("sid"));
        assertEquals("0", lastRecord("purchase").get("result"));
    }

    @Test
    public void refusedPaymentShowsCodeMessageAndCustomerService() throws Exception {
        assertTrue(openBilling("testing", "google_play"));
        PageDriver.click(screen, html, "fail");
        assertEquals("錯誤/[E102] card declined\n如有疑問請聯絡客服", dialogText());
        assertEquals(0, paid.get());
        assertTrue(server.records("purchase").isEmpty());
    }

    @Test
    public void productionOnAnotherChannelOpensNothing() throws Exception {
        assertFalse(openBilling("production", "google_play"));
        // Opening nothing also leaves no billing callback stored.
        assertNull(Gtv3.apkBillingCallback);
    }
}
