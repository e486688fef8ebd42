/*
 * Tests the dialog from Gtv3.askRateApp. UpdateCheckTest.click presses a button and returns a
 * string compared with the expected URL, or null. OK opens the store with a market URI, or the web
 * page when no store app handles it. Cancel leads on to the customer-service page for the player's
 * server.
 */
package ixrelio;

import static ixrelio.UpdateCheckTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrelio.example.PageDriver;

public class RateAppTest extends SdkTestBase {

    @Test
    public void okOpensStorePage() {
        startHost();
        Gtv3.askRateApp();
        assertEquals("market://details?id=ixrelio.example", click(AlertDialog.BUTTON_POSITIVE));
    }

    @Test
    public void withoutStoreTheWebPageOpens() {
        startHost();
        UpdateCheckTest.registerBrowser();
        // Makes intents resolve only to registered activities, so the market URI finds no handler
        // and the registered browser takes the https page.
        shadowOf(app).checkActivities(true);
        Gtv3.askRateApp();
        assertEquals("https://play.google.com/store/apps/details?id=ixrelio.example",
                click(AlertDialog.BUTTON_POSITIVE));
    }

    /** Cancel leads to the comment dialog, whose OK opens the service page of the player's server. */
    @Test
    public void cancelLeadsToCustomerService() throws Exception {
        startHost();
        Gtv3.loginWithServerId("hero", 7);
        Gtv3.askRateApp();
        assertNull(click(AlertDialog.BUTTON_NEGATIVE));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent page = nextStarted(Gtv3.getMainActivity());
        assertEquals(server.baseUrl() + "mobile/sdkService.shtml", page.getStringExtra("url"));
        PageDriver.fetch(page);
        // The service page request carries server id 7 from loginWithServerId.
        assertEquals("7", lastRecord("page:service").get("sid"));
        assertEquals("0", lastRecord("page:service").get("result"));
    }
}
