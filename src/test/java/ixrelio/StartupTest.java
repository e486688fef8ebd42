/*
 * Checks what the host's start does: it reads manifest settings and fetches promote info. It then
 * sets up sharing, Facebook, the analysts, AppsFlyer and the update notifier, and opens the Google
 * Play Games sign-in. Other tests cover the sign-in not reopening after close, manifest errors
 * going to the log, and a GtWebView started without initialize. The started helper is shared with
 * other test classes for finding a launched screen.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import ixrelio.activity.GoogleGameActivity;
import ixrelio.activity.GtWebView;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.Channel;
import ixrelio.common.GtSetting;
import ixrelio.example.ExampleHostActivity;
import ixrelio.gtlib.R;
import ixrelio.update.UpdateFromGoogle;
import ixrelio.wrapper.ShareWrapper;
import ixrelio.wrapper.UpdateWrapper;

public class StartupTest extends SdkTestBase {

    /** Drains what the activity started and returns the latest intent for the screen, or null. */
    static Intent started(Activity from, Class<?> screen) {
        Intent found = null;
        for (Intent next; (next = nextStarted(from)) != null; ) {
            if (found == null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(screen.getName())) {
                found = next;
            }
        }
        return found;
    }

    @Test
    public void startUpReadsSettingsFetchesPromoteInfoAndWiresServices() throws Exception {
        set(ShareWrapper.class, "enableTwitterAppCard", false);
        ExampleHostActivity host = startHost().get();

        // The first dialog shown is the promote-info progress dialog, already dismissed once the
        // info has arrived.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.title_get_promote_info), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        // These values come from the example app's manifest meta-data.
        assertTrue(GtSetting.isTesting());
        assertEquals(Channel.GOOGLE_PLAY, GtSetting.getChannel());
        assertEquals(5, GtSetting.getPackageVersion());
        // share, Facebook, the seven analysts the promote info enables, the update notifier
        assertEquals(true, get(ShareWrapper.class, "enableTwitterAppCard"));
        assertEquals("100000000000001", FacebookSdk.getApplicationId());
        assertEquals(7, ((List<?>) get(GtAnalytics.class, "analysts")).size());
        assertEquals("exgameAppsFlyerKey", AppsFlyerLib.getInstance().getDevKey());
        assertTrue(get(UpdateWrapper.class, "notifier") instanceof UpdateFromGoogle);
        // onStart opened the Google Play Games sign-in
        assertNotNull(started(host, GoogleGameActivity.class));
    }

    @Test
    public void closedGoogleSignInIsNotOpenedAgain() throws Exception {
        ExampleHostActivity host = startHost().get();
        Intent intent = started(host, GoogleGameActivity.class);
        GoogleGameActivity screen = Robolectric.buildActivity(GoogleGameActivity.class, intent).setup().get();
        idle();
        // no Play services here: the sign-in fails and only the close button is left to press
        assertTrue(screen.findViewById(R.id.google_close_button).isShown());
        screen.findViewById(R.id.google_close_button).performClick();
        assertTrue(screen.isFinishing());

        // A second onStart after the close starts no sign-in screen.
        Gtv3.onStart();
        assertNull(started(host, GoogleGameActivity.class));
        Gtv3.logout();
    }

    @Test
    public void missingOrInvalidMetaDataIsLoggedAsError() throws Exception {
        Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // A plain Activity rather than the example host, so initialize runs only with the
        // meta-data this test sets.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        meta.remove("gt.gameCode");
        // The first call lacks gt.gameCode and the second has an invalid sdkMode; each adds one
        // error line, in this order.
        Gtv3.initialize(game, "k", "iv", "md5");
        meta.putString("gt.gameCode", "EXGAME");
        meta.putString("gt.sdkMode", "staging");
        Gtv3.initialize(game, "k", "iv", "md5");
        idle();

        StringBuilder errors = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Gtv3")) {
            if (item.type == Log.ERROR) {
                errors.append(item.msg).append('\n');
            }
        }
        assertEquals("GtSetting Error: check gt.gameCode in manifest !!\n"
                + "GtSetting Error: invalid gt.sdkMode in manifest staging\n", errors.toString());
    }

    @Test
    public void sdkScreenStartedWithoutInitializeBacksOut() {
        Intent intent = new Intent(app, GtWebView.class)
                .putExtra("method", "get").putExtra("url", server.baseUrl()).putExtra("params", "");
        // Only create(): the screen finishes during onCreate and sets no content, so no webview
        // view exists.
        GtWebView screen = Robolectric.buildActivity(GtWebView.class, intent).create().get();
        assertTrue(screen.isFinishing());
        assertNull(screen.findViewById(R.id.webview));
    }
}
