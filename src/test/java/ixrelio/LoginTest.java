/*
 * Drives the SDK's login web page end to end. Each test starts the example host and takes the
 * GtWebView intent the host launched. It fetches that page's HTML from the server, builds the
 * screen from the same intent, and clicks buttons through PageDriver. Outcomes are read from three
 * places: the latest alert dialog, the last line the host logged under "ExampleHost" (the game's
 * callback), and the records the server kept. The Facebook tests go one step further, through
 * HelperActivity to the Facebook SDK's own activity.
 */
package ixrelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ixrelio.activity.GtWebView;
import ixrelio.activity.HelperActivity;
import ixrelio.example.ExampleHostActivity;
import ixrelio.example.PageDriver;
import ixrelio.gtlib.R;
import ixrelio.inf.FBResultCallback;

public class LoginTest extends SdkTestBase {

    private ExampleHostActivity host;
    private GtWebView page;
    private String html;

    @Before
    public void startGame() throws Exception {
        // Called before the host starts, so the AppsFlyer customer user id checked later comes
        // only from this test's login and not from an earlier test.
        AppsFlyerLib.reset();
        host = startHost().get();
        showLoginPage();
    }

    /**
     * The HTML and the screen come from one intent, so PageDriver matches clicks against the
     * markup that this screen actually loaded; it is called again to show a fresh page after a
     * cancelled login.
     */
    private void showLoginPage() throws Exception {
        Intent intent = StartupTest.started(host, GtWebView.class);
        html = PageDriver.fetch(intent);
        page = Robolectric.buildActivity(GtWebView.class, intent).setup().get();
    }

    /**
     * Gives the newest message logged under "ExampleHost", or null before the host has logged any;
     * waitFor polls it for non-null to know a login result arrived.
     */
    private static String gameCallback() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ExampleHost");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /**
     * Checks the latest alert dialog's title and message against string resources and returns the
     * dialog, so a caller can press its buttons.
     */
    private AlertDialog dialog(int titleId, int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(titleId), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(messageId), shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    @Test
    public void loginSucceedsAndOkChecksForUpdate() throws Exception {
        PageDriver.click(page, html, "login");
        idle();
        // The server's last "page:login" record holds the userId and token it served; the callback
        // text and the AppsFlyer id must repeat them exactly.
        Map<String, String> served = lastRecord("page:login");
        assertTrue(page.isFinishing());
        AlertDialog success = dialog(R.string.login_title, R.string.login_success);
        assertEquals("login success: user " + served.get("userId") + ", token " + served.get("token"),
                gameCallback());
        assertEquals(served.get("userId"), AppsFlyerLib.getInstance().getCustomerUserId());

        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK must bring up a different dialog, so the next check cannot pass by reading
        // the success dialog again.
        assertNotSame(success, ShadowAlertDialog.getLatestAlertDialog());
        dialog(R.string.update_title, R.string.update_msg);
    }

    @Test
    public void refusedLoginFailsWithServerError() throws Exception {
        PageDriver.click(page, html, "fail");
        idle();
        dialog(R.string.error_title, R.string.login_fail);
        assertEquals("login error: SERVER_ERROR", gameCallback());
        assertNull(AppsFlyerLib.getInstance().getCustomerUserId());
    }

    /**
     * The click finishes the login page and makes the host start HelperActivity with the Facebook
     * read scope; returns the helper built from that intent.
     */
    private HelperActivity clickFacebook() throws Exception {
        PageDriver.click(page, html, "Facebook");
        assertTrue(page.isFinishing());
        Intent intent = StartupTest.started(host, HelperActivity.class);
        assertArrayEquals(new String[] {"public_profile", "email"}, intent.getStringArrayExtra("scope"));
        return Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
    }

    @Test
    public void facebookLoginHandsOverToFacebookAndFailsWithoutGraph() throws Exception {
        HelperActivity helper = clickFacebook();
        assertEquals("100000000000002", FacebookSdk.getApplicationId());
        assertNotNull(StartupTest.started(helper, FacebookActivity.class));

        // Facebook answers with a token; the Graph "me" request then gets no answer here.
        FBResultCallback task = (FBResultCallback) get(HelperActivity.class, "fbResultCallback");
        task.loginSuccess(new AccessToken("token", "100000000000002", "fb1", null, null, null, null, null, null));
        // The failure arrives from a request off the main thread, so this polls until the host
        // logs a result instead of idling once.
        waitFor(() -> gameCallback() != null);
        dialog(R.string.error_title, R.string.login_fail_fb_error);
        assertEquals("login error: GET_FB_UID_FAIL", gameCallback());
    }

    @Test
    public void cancelledFacebookLoginFailsAndTheNextOneCanStart() throws Exception {
        HelperActivity helper = clickFacebook();
        Intent facebook = StartupTest.started(helper, FacebookActivity.class);
        // Delivers RESULT_CANCELED with no data to the helper, as if the player backed out of the
        // Facebook screen.
        shadowOf(helper).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(helper.isFinishing());
        dialog(R.string.error_title, R.string.login_fail_no_permission);
        assertEquals("login error: FB_USER_CANCEL", gameCallback());

        // Starts a new login through the stored callback; reaching FacebookActivity again shows
        // the cancel left nothing that blocks a second attempt.
        Gtv3.startLogin(Gtv3.loginCallback);
        showLoginPage();
        assertNotNull(StartupTest.started(clickFacebook(), FacebookActivity.class));
    }
}
