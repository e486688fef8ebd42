/*
 * Exercises Gtv3.askPermission for READ_PHONE_STATE through HelperActivity, recording each outcome
 * of the callback into results in order. ask issues the request, skips started intents until one
 * carries a "permission" extra, and builds the helper from it. answerPrompt presses OK on the
 * rationale dialog and then feeds the prompt's grant result to the helper. Robolectric's granted
 * or denied state and its shouldShowRequestPermissionRationale flag decide which path the helper
 * takes: the rationale and prompt, an immediate result, or the settings screen.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.cocos2dx.lua.StoragePermissionScreenTest;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrelio.activity.HelperActivity;

public class PermissionTest extends SdkTestBase {

    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * The values of PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED, passed as the
     * prompt's grant result.
     */
    private static final int GRANTED = 0, DENIED = -1;

    /**
     * Outcomes in call order; tests compare its toString, for example "[granted, denied, denied]".
     */
    private final List<String> results = new ArrayList<>();
    private final GtCallback.PermissionResult callback = new GtCallback.PermissionResult() {
        // The rationale dialog must show this text in parentheses.
        public String getRationale() {
            return "to know your device";
        }

        public void granted() {
            results.add("granted");
        }

        public void denied() {
            results.add("denied");
        }
    };

    /** Askable: rationale dialog, then the system prompt, then the result. */
    @Test
    public void askableGoesThroughRationaleAndPrompt() {
        startHost();
        HelperActivity helper = ask(false);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(message, message.contains("(to know your device)"));
        answerPrompt(helper, GRANTED);
        assertEquals("[granted]", results.toString());
        assertTrue(helper.isFinishing());

        shadowOf(app).denyPermissions(PHONE); // revoked later in the system settings: asked again
        answerPrompt(ask(false), GRANTED);
        assertEquals("[granted, granted]", results.toString());
    }

    /** Held: granted at once; refused while the system may still ask: asked again next time. */
    @Test
    public void heldAndRefusedOnce() {
        startHost();
        shadowOf(app).grantPermissions(PHONE);
        assertTrue(ask(true).isFinishing());
        shadowOf(app).denyPermissions(PHONE);
        // With the rationale flag set, a denial counts as one the system may ask again. So even
        // the non-important ask that follows still goes through the dialog and the prompt.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PHONE, true);
        answerPrompt(ask(true), DENIED);
        answerPrompt(ask(false), DENIED);
        assertEquals("[granted, denied, denied]", results.toString());
    }

    /** Never ask again: denied at once, or, when important, the settings screen and its outcome. */
    @Test
    public void neverAskGoesToSettingsWhenImportant() {
        startHost();
        // Without the rationale flag, this denial reads as never-ask-again, so the next
        // non-important ask finishes at once with denied and shows no dialog.
        answerPrompt(ask(false), DENIED);
        assertTrue(ask(false).isFinishing());
        assertEquals("[denied, denied]", results.toString());

        // An important ask after never-ask-again shows the settings dialog. Returning from
        // settings still without the permission adds denied; the second round grants it before the
        // result returns, which adds granted.
        HelperActivity helper = ask(true);
        shadowOf(helper).receiveResult(settings(helper), 0, null);
        helper = ask(true);
        Intent settings = settings(helper);
        shadowOf(app).grantPermissions(PHONE);
        shadowOf(helper).receiveResult(settings, 0, null);
        assertEquals("[denied, denied, denied, granted]", results.toString());
    }

    /** OK on the settings dialog: the app's settings screen, opened for a result. */
    private Intent settings(HelperActivity helper) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Settings is opened for a result, so the helper learns when the player comes back from
        // it.
        Intent settings = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:ixrelio.example", settings.getDataString());
        return settings;
    }

    /**
     * The loop skips the other screens the main activity started, such as those of the host's
     * start-up. The idle lets the helper show its dialog or finish before it is returned.
     */
    private HelperActivity ask(boolean important) {
        Gtv3.askPermission(Gtv3.getMainActivity(), PHONE, important, callback);
        Intent intent = nextStarted(Gtv3.getMainActivity());
        while (!intent.hasExtra("permission")) {
            intent = nextStarted(Gtv3.getMainActivity());
        }
        HelperActivity helper = Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
        idle();
        return helper;
    }

    /** OK on the rationale dialog, then the player's answer to the system prompt. */
    private void answerPrompt(HelperActivity helper, int answer) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        StoragePermissionScreenTest.answer(helper, answer);
    }
}
