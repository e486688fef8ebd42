package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ixrelio.SdkTestBase;

public class StoragePermissionScreenTest extends SdkTestBase {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final int OK = DialogInterface.BUTTON_POSITIVE, CANCEL = DialogInterface.BUTTON_NEGATIVE;
    private static final int GRANTED = 0, DENIED = -1;

    /** Prompt dialog, system request, finish on grant. */
    @Test
    public void grantFinishesTheScreen() {
        MyPerssiomHeleprActivity screen = open();
        answerRequest(screen, GRANTED);
        assertTrue(screen.isFinishing());
    }

    /** A denial brings the retry dialog; its cancel exits the game (every registered activity). */
    @Test
    public void cancelAfterDenialExits() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        MyExitApp.getInstance().addActivity(game);
        MyPerssiomHeleprActivity screen = open();
        answerRequest(screen, DENIED);
        press(CANCEL);
        assertTrue(game.isFinishing());
        assertTrue(screen.isFinishing());
    }

    /** Second denial while the system may still ask: exit. */
    @Test
    public void secondDenialWithRationaleExits() {
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        MyPerssiomHeleprActivity screen = open();
        answerRequest(screen, DENIED);
        answerRequest(screen, DENIED);
        assertTrue(screen.isFinishing());
    }

    /**
     * Second denial with "never ask again": the settings screen; back without the permission the
     * dialog leads there again; back with it the screen finishes. A later screen goes straight
     * to the settings.
     */
    @Test
    public void secondDenialNeverAskGoesToSettings() {
        MyPerssiomHeleprActivity screen = open();
        answerRequest(screen, DENIED);
        answerRequest(screen, DENIED);
        Intent settings = settings(screen);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertFalse(screen.isFinishing());
        press(OK);
        settings = settings(screen);
        shadowOf(app).grantPermissions(STORAGE);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());

        shadowOf(app).denyPermissions(STORAGE);
        MyPerssiomHeleprActivity later = open();
        press(OK);
        settings(later);
    }

    private MyPerssiomHeleprActivity open() {
        MyPerssiomHeleprActivity screen = Robolectric.buildActivity(MyPerssiomHeleprActivity.class).setup().get();
        idle();
        return screen;
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** OK on the prompt (or retry) dialog, then the player's answer to the system request. */
    private static void answerRequest(MyPerssiomHeleprActivity screen, int answer) {
        press(OK);
        assertEquals(STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        answer(screen, answer);
    }

    /** The player's answer to the last system request, delivered as the system delivers it. */
    public static void answer(Activity screen, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {answer});
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, result);
        idle();
    }

    private static Intent settings(Activity screen) {
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.intent.getAction());
        assertEquals(2, next.requestCode);
        return next.intent;
    }
}
