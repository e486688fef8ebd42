/*
 * Robolectric tests for openFBCommunity. Without a Facebook token it hands over to Facebook login;
 * with one it opens a GtWebView page whose buttons are clicked through PageDriver. Each test
 * starts the host, drains the activities that start launched, and clears the Facebook token before
 * and after. The tests follow the chain of activities the SDK starts (helpers, page updates, share
 * targets) via nextStarted. They check the fbcomm records the server got, whose data string
 * carries sid, uid, like state and e-mail.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ixrelio.activity.GtWebView;
import ixrelio.activity.HelperActivity;
import ixrelio.example.ExampleHostActivity;
import ixrelio.example.PageDriver;
import ixrelio.gtlib.R;

/** The Facebook community page and its controls. */
public class FBCommunityTest extends SdkTestBase {

    /**
     * Share texts are expected to join their parts with the platform line separator, so the
     * expected strings are built with it too.
     */
    private static final String NL = System.lineSeparator();

    private ExampleHostActivity host;
    /**
     * The HTML of the latest page, which click and pick use to find the buttons.
     */
    private String html;

    @Before
    public void startGame() throws Exception {
        host = startHost().get();
        AnalyticsTest.settle();
        // Pulls started intents until none is left, so later nextStarted calls see only the
        // community flow.
        while (nextStarted(host) != null) {
            // the login page and the sign-in screen
        }
        // The Facebook SDK keeps its token across tests (not one of the SDK's statics).
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void dropToken() {
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void withoutFacebookTokenHandsOverToFacebookLogin() {
        Gtv3.openFBCommunity(7);
        Intent login = nextStarted(host);
        // The execute extra tells HelperActivity which action to run; here it is Facebook login
        // asking for the user_friends permission.
        assertEquals(HelperActivity.HelpAction.FB_LOGIN, login.getSerializableExtra("execute"));
        assertTrue(Arrays.asList(login.getStringArrayExtra("scope")).contains("user_friends"));
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, login).setup().get();
        // The helper goes on to Facebook's own login screen, and nothing is recorded under fbcomm
        // before login.
        assertEquals(FacebookActivity.class.getName(), nextStarted(helper).getComponent().getClassName());
        assertTrue(server.records("fbcomm").isEmpty());
    }

    @Test
    public void communityPageOpensAndLikeAndCloseWork() throws Exception {
        GtWebView screen = openPage();
        Map<String, String> opened = lastRecord("fbcomm");
        // Opening the page records FANS_COUNT with sid 7 from the call, uid "0", isLike false and
        // an empty e-mail.
        assertEquals("FANS_COUNT", opened.get("option"));
        assertEquals("{sid:7, uid:\"0\", isLike:false, email:\"\"}", opened.get("data"));

        PageDriver.click(screen, html, "like");
        assertEquals("https://www.facebook.com/200000000000001", nextStarted(screen).getStringExtra("url"));
        PackageInfo fbApp = new PackageInfo();
        fbApp.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(fbApp);
        PageDriver.click(screen, html, "like");
        assertEquals("fb://page/200000000000001", nextStarted(screen).getDataString());

        PageDriver.click(screen, html, "close");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookShareAndInviteSuccessUpdateThePage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET); // granted at install on a device
        GtWebView screen = openPage();
        PageDriver.click(screen, html, "like");  // the updates tell the page the player went to like it
        PageDriver.click(screen, html, "share");
        // An empty result bundle is enough for the share to count as done.
        facebookAnswers(nextStarted(screen), new Bundle());
        Map<String, String> shared = fetchUpdate(screen);
        assertEquals("SHARE", shared.get("option"));
        assertEquals("{sid:7, uid:\"0\", isLike:true, email:\"\"}", shared.get("data"));

        // The invite result lists its recipients as to[0] and to[1]; the update's data must end
        // with them as inviteList, in the same order.
        Bundle invited = new Bundle();
        invited.putString("request", "r1");
        invited.putString("to[0]", "u1");
        invited.putString("to[1]", "u2");
        PageDriver.click(screen, html, "invite");
        facebookAnswers(nextStarted(screen), invited);
        Map<String, String> invite = fetchUpdate(screen);
        assertEquals("INVITE", invite.get("option"));
        assertTrue(invite.get("data").endsWith("inviteList:[\"u1\", \"u2\"]}"));
    }

    @Test
    public void otherShareSendsThroughTheAppPickedInTheGrid() throws Exception {
        // Three packages accept ACTION_SEND with text/plain, but pick() expects the grid to list
        // only two, leaving out the mail package.
        for (String pkg : new String[] {"jp.naver.line.android", "com.whatsapp", "com.example.mail"}) {
            ComponentName send = new ComponentName(pkg, pkg + ".Send");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("text/plain");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(send);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(send, filter);
        }
        // The custom message becomes its own line in the share text, just before the link.
        Gtv3.customShareMessage("Code 42");
        GtWebView screen = openPage();

        // The first pick gets plain text with no image stream; its text opens with the game name
        // and one of two invitation lines.
        Intent line = pick(screen, "jp.naver.line.android");
        assertEquals("text/plain", line.getType());
        assertNull(line.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = line.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Example game" + NL + "Come and play Example game" + NL)
                || text.startsWith("Example game" + NL + "Join me in Example game" + NL));
        assertTrue(text, text.endsWith(NL + "Code 42" + NL + "https://exgame.example/line"));
        // The share image is fetched from the server once here.
        assertEquals(1, server.records("image").size());

        // The share also opens an updated page, whose fetch records SHARE; the next pick runs on a
        // screen built from that update.
        Intent update = nextStarted(screen);
        html = PageDriver.fetch(update);
        assertEquals("SHARE", lastRecord("fbcomm").get("option"));
        Intent whatsApp = pick(Robolectric.buildActivity(GtWebView.class, update).setup().get(), "com.whatsapp");
        assertEquals("image/*", whatsApp.getType());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).endsWith(NL + "https://exgame.example/whatsapp"));
        assertTrue(whatsApp.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("sharePost.png"));
        assertEquals(1, server.records("image").size()); // the image is kept from the first share
    }

    @Test
    public void imageThatFailsToDownloadOpensNoMenu() throws Exception {
        GtWebView screen = openPage();
        // The last '|'-separated field is an image address that the server doesn't serve.
        PageDriver.call(screen, "fbComm", "OtherShare", "a.com|T|M|localhost:" + server.port() + "/none.png");
        idle();
        // The server logged the request under unknown with its path, so the download was
        // attempted.
        assertEquals("/none.png", lastRecord("unknown").get("path"));
        // No dialog holds a chooser grid, no activity starts, and only the page's opening fbcomm
        // record exists.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.chooseView));
        }
        assertNull(nextStarted(screen));
        assertEquals(1, server.records("fbcomm").size());
    }

    /** openFBCommunity with a Facebook token for the promote info's app id: the page screen. */
    private GtWebView openPage() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("tok", "100000000000001", "fbuser",
                null, null, null, null, null, null));
        Gtv3.openFBCommunity(7);
        // the Graph "me" call for the e-mail fails here (no Facebook server) and the page opens
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = nextStarted(host);
        // The fetched HTML is kept in html for the clicks that follow.
        html = PageDriver.fetch(page);
        return Robolectric.buildActivity(GtWebView.class, page).setup().get();
    }

    /** Runs the hand-over and answers the Facebook dialog as Facebook's screen would. */
    private static void facebookAnswers(Intent handOver, Bundle results) {
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, handOver).setup().get();
        // The helper starts Facebook's screen for a result; answering it with RESULT_OK and a
        // protocol result intent holding the bundle plays the dialog's success.
        ShadowActivity.IntentForResult dialog = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), dialog.intent.getComponent().getClassName());
        shadowOf(helper).receiveResult(dialog.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, results, null));
        // idle() lets the SDK act on the result, for example by starting the updated page.
        idle();
    }

    private static Map<String, String> fetchUpdate(Activity from) throws Exception {
        // The update page's intent is fetched so that the server receives its request and records
        // it.
        PageDriver.fetch(nextStarted(from));
        return lastRecord("fbcomm");
    }

    /** OtherShare, then the grid lists the share apps only, and the player picks one. */
    private Intent pick(GtWebView screen, String pkg) throws Exception {
        PageDriver.click(screen, html, "other share");
        // The chooser is the latest dialog; its grid adapter holds one ResolveInfo per listed app.
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.chooseView);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            listed.add(((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName);
        }
        assertEquals(2, listed.size());
        assertFalse(listed.contains("com.example.mail"));
        // Clicking the picked app's position starts its send activity with the share intent.
        grid.performItemClick(null, listed.indexOf(pkg), 0);
        Intent send = nextStarted(screen);
        assertEquals(new ComponentName(pkg, pkg + ".Send"), send.getComponent());
        return send;
    }
}
