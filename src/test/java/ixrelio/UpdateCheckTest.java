/*
 * Exercises the update check against the test server of SdkTestBase: each test starts the example
 * host, triggers a check through Gtv3.checkUpdate or by logging in on the web page, presses a
 * dialog button and compares the address of the screen that press started. The channel or the
 * served version is changed before startHost, through the package meta-data or the server's data.
 * click and registerBrowser are static, so other tests can reuse them.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrelio.activity.GtWebView;
import ixrelio.example.PageDriver;
import ixrelio.gtlib.R;

public class UpdateCheckTest extends SdkTestBase {

    /**
     * Both are AlertDialog button ids, and they are the only values click is given in this class.
     */
    private static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;

    /** Google Play channel, installed 5 below 6: the update dialog opens the store or the game center. */
    @Test
    public void checkUpdateOpensStorePage() {
        startHost();
        Gtv3.checkUpdate(Gtv3.getMainActivity());
        assertEquals("market://details?id=ixrelio.example", click(OK));
        // OK closed the first dialog, so a second check is needed to reach its negative button,
        // which leads to the server's game-center page.
        Gtv3.checkUpdate(Gtv3.getMainActivity());
        assertEquals(server.baseUrl() + "main/frontend/index.html", click(NO));
    }

    @Test
    public void withoutStoreTheWebPageOpens() {
        startHost();
        registerBrowser();
        // From here Robolectric throws ActivityNotFoundException for intents that resolve to no
        // activity, so the market address cannot open, while the https one reaches the browser
        // registered above; the expected link shows the check falling back to it.
        shadowOf(app).checkActivities(true);
        Gtv3.checkUpdate(Gtv3.getMainActivity());
        assertEquals("https://play.google.com/store/apps/details?id=ixrelio.example", click(OK));
    }

    @Test
    public void officialChannelOpensApkLink() throws Exception {
        // Written into the installed package's meta-data before startHost, so the value is already
        // there when the host starts.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("gt.gameChannel", "ixrelio_official");
        startHost();
        Gtv3.checkUpdate(Gtv3.getMainActivity());
        assertEquals("https://exgame.example/download/exgame-6.apk", click(OK));
    }

    /** Up to date: the check after login stays silent, the game's check recommends the game center. */
    @Test
    public void upToDateGetsRecommendation() throws Exception {
        setGoogleVersion("5");
        startHost();
        AlertDialog success = login();
        // OK on the login success dialog starts nothing, and the next assert shows that no update
        // dialog followed it.
        assertNull(click(OK));
        assertSame(success, ShadowAlertDialog.getLatestAlertDialog());
        Gtv3.checkUpdate(Gtv3.getMainActivity());
        assertEquals(app.getString(R.string.update_recommand_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(server.baseUrl() + "main/frontend/index.html", click(OK));
    }

    /** The check after login offers the update without the game-center button. */
    @Test
    public void automaticCheckAfterLogin() throws Exception {
        startHost();
        AlertDialog success = login();
        click(OK);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(success, update);
        // The negative button is hidden with GONE, not just disabled, in the dialog that the check
        // after login shows.
        assertEquals(View.GONE, update.getButton(NO).getVisibility());
        assertEquals("market://details?id=ixrelio.example", click(OK));
    }

    /** startHost waits for the promote info request; this waits for its answer (the progress dialog closes). */
    private void setGoogleVersion(String version) throws Exception {
        // Edits the server's promoteInfo data in place, so it must run before startHost to affect
        // what the host is served.
        server.data().getJSONObject("promoteInfo").getJSONObject("UpdateNotify").put("GoogleVersion", version);
    }

    private AlertDialog login() throws Exception {
        Intent page = null;
        // Drains every intent the main activity started and keeps the last one that carries a url
        // extra, which is the page to log in on; page stays null if none had it.
        for (Intent next; (next = nextStarted(Gtv3.getMainActivity())) != null; ) {
            page = next.hasExtra("url") ? next : page;
        }
        GtWebView screen = Robolectric.buildActivity(GtWebView.class, page).setup().get();
        // PageDriver.fetch loads the HTML for that intent, and the login control in it is clicked
        // on the built screen; idle then runs the posted work, so the resulting dialog exists
        // before it is read.
        PageDriver.click(screen, PageDriver.fetch(page), "login");
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks a button of the latest dialog; the address of the screen it opened, or null. */
    static String click(int button) {
        idle();
        // Empties the queue of started activities, so an intent left over from an earlier step
        // cannot be mistaken for what this click opens.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
        // Only activities started from the main activity count; when it started none, the result
        // is null.
        Intent next = nextStarted(Gtv3.getMainActivity());
        return next == null ? null : next.getDataString();
    }

    /** A browser for https pages, as on a device without the store app. */
    static void registerBrowser() {
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match; only https is declared, so market addresses still have no handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
    }
}
