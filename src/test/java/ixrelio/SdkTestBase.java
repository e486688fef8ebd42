/*
 * Before every test, a new PlatformServer is started and its base URL is written to the
 * gt.serverHost meta-data. The SDK's static fields are then put back to fresh-process values by
 * reflection; the server is stopped after each test. The helpers drive the main looper (idle,
 * waitFor) and read started intents, alert dialogs and server records. They also reach private
 * static fields by reflection.
 */
package ixrelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrelio.example.ExampleHostActivity;
import platformstub.PlatformServer;

/**
 * Runs the SDK as a game runs it: the example host activity under Robolectric, with the platform
 * server stand-in in-process. The SDK keeps its state in static fields, and Robolectric keeps one
 * class loader for many tests, so each test starts from the state of a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static so the static helpers such as lastRecord can reach it; it is replaced in every test.
     */
    protected static PlatformServer server;

    protected Application app;

    @Before
    public void startFresh() throws Exception {
        server = PlatformServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // as on a device without Play services: Facebook's wait for the advertising id service ends at once
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Written before any test starts the host, so the SDK reads this test's server address
        // from the meta-data.
        info.applicationInfo.metaData.putString("gt.serverHost", server.baseUrl());
        resetStatics();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the example host (onCreate, onStart, onResume) and waits for the promote info. */
    protected ActivityController<ExampleHostActivity> startHost() {
        ActivityController<ExampleHostActivity> host = Robolectric.buildActivity(ExampleHostActivity.class).setup();
        // the promote info is handled once the analysts are wired
        waitFor(() -> !server.records("promo").isEmpty() && analysts() != null);
        return host;
    }

    /**
     * Turns reflection exceptions into an AssertionError so it can be called inside the
     * BooleanSupplier lambda, which cannot throw checked exceptions.
     */
    private static Object analysts() {
        try {
            return get(ixrelio.analytics.GtAnalytics.class, "analysts");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (background calls finish on their own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // A 20-second limit: each round runs the main looper and then sleeps 20 ms so background
        // threads can progress, which allows about 1000 rounds. The last idle runs what was posted
        // as the condition became true.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Runs every task queued on the main looper now.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, or null. */
    protected static Intent nextStarted(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Each field goes back to its fresh-process value. A new static field in the SDK needs an
     * entry here, or its state carries over from one test into the next.
     */
    private static void resetStatics() throws Exception {
        set(Gtv3.class, "mainActivity", null);
        set(Gtv3.class, "loginCallback", null);
        set(Gtv3.class, "apkBillingCallback", null);
        set(Gtv3.class, "googleBillingCallback", null);
        set(Gtv3.class, "actANDcallback", true);
        set(Gtv3.class, "resumeAct", null);
        set(Gtv3.class, "isExecute", false);
        set(ixrelio.common.GtSetting.class, "ins", null);
        set(ixrelio.common.GtSetting.class, "AfUid", "-1");
        set(ixrelio.common.GtSetting.class, "adId", "-1");
        set(ixrelio.common.GtSetting.class, "canSendInstall", true);
        set(ixrelio.common.AppStatusManager.class, "ins", null);
        set(ixrelio.common.UserInfo.class, "serverId", 0);
        set(ixrelio.common.UserInfo.class, "userId", "0");
        set(ixrelio.common.UserInfo.class, "userEmail", "");
        set(ixrelio.common.UserInfo.class, "shareMsg", "");
        set(ixrelio.analytics.GtAnalytics.class, "analysts", null);
        set(ixrelio.analytics.GtAnalytics.class, "initialized", false);
        set(ixrelio.activity.HelperActivity.class, "permissionCallback", null);
        set(ixrelio.activity.HelperActivity.class, "fbResultCallback", null);
        set(ixrelio.activity.GoogleGameActivity.class, "parentActivity", null);
        set(ixrelio.activity.GoogleGameActivity.class, "apiClient", null);
        set(ixrelio.wrapper.FBWrapper.class, "promoteInfoFB", null);
        set(ixrelio.wrapper.FBWrapper.class, "isLikedFans", false);
        set(ixrelio.wrapper.ShareWrapper.class, "curActivity", null);
        set(ixrelio.wrapper.ShareWrapper.class, "content", null);
        set(ixrelio.wrapper.ShareWrapper.class, "curCallback", null);
        set(ixrelio.wrapper.UpdateWrapper.class, "notifier", null);
        set(ixrelio.wrapper.GoogleWrapper.class, "orderTrace", null);
        set(ixrelio.wrapper.GoogleWrapper.class, "activity", null);
        set(ixrelio.wrapper.GoogleWrapper.class, "iabHelper", null);
        set(ixrelio.task.WebViewTaskContainer.class, "map", null);
        set(org.cocos2dx.lua.MyExitApp.class, "instance", null);
        set(org.cocos2dx.lua.MyPerssiomHeleprActivity.class, "myCount", 0);
    }

    /**
     * Only static fields (null receiver), and getDeclaredField does not search superclasses, so
     * the field must be declared on owner itself.
     */
    protected static void set(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected static Object get(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** "title/message" of the latest alert dialog. */
    protected static String dialogText() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read from the dialog's android.R.id.message view and the title from the
        // shadow; a title "T" with message "M" gives "T/M".
        TextView message = dialog.findViewById(android.R.id.message);
        return shadowOf(dialog).getTitle() + "/" + message.getText();
    }

    protected static Map<String, String> lastRecord(String kind) {
        java.util.List<Map<String, String>> records = server.records(kind);
        // An empty map when the server has no such record, so a get on it returns null instead of
        // throwing.
        return records.isEmpty() ? Collections.emptyMap() : records.get(records.size() - 1);
    }
}
