/*
 * Runs the example game activity through the SDK's login flow under Robolectric and prints each
 * step. run starts PlatformServer on port 18080 and builds ExampleHostActivity. It then pumps the
 * main looper until the server has recorded a "promo" request or 20 seconds pass. It takes the
 * last started screen that carries a "url" extra as the login page, and PageDriver fetches and
 * clicks that page inside a GtWebView built from the same intent. The finally block stops the
 * server once it has started.
 */
package ixrelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import ixrelio.activity.GtWebView;
import platformstub.PlatformServer;

/**
 * The example run (README): the platform server stand-in on port 18080, as the example
 * manifest's gt.serverHost says, and the example host under Robolectric. It prints what happens.
 * Not part of `mvn test`; run it with -Dtest=ExampleHost.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        PlatformServer server = PlatformServer.start(18080);
        try {
            say("starting the example host (Gtv3.initialize, startLogin, onStart, onResume)");
            ExampleHostActivity host = Robolectric.buildActivity(ExampleHostActivity.class).setup().get();
            // The deadline keeps a promo request that never arrives from hanging the run; after it
            // the run goes on with whatever has happened.
            long end = System.currentTimeMillis() + 20000;
            while (server.records("promo").isEmpty() && System.currentTimeMillis() < end) {
                idle();
            }
            // One more pass lets main-thread work queued during the last sleep run before the
            // started screens are read.
            idle();
            say("promote info served: " + !server.records("promo").isEmpty());

            Intent login = null;
            // getNextStartedActivity hands out queued intents one at a time until it returns null.
            // Every screen is printed, and when several have a url, the last one wins.
            for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
                say("screen opened: " + next.getComponent().getShortClassName()
                        + (next.hasExtra("url") ? " " + next.getStringExtra("url") : ""));
                if (next.hasExtra("url")) {
                    login = next;
                }
            }
            if (login == null) {
                say("no login page was opened");
                return;
            }
            String page = PageDriver.fetch(login);
            Matcher title = Pattern.compile("<title>([^<]*)</title>").matcher(page);
            // Without a title element the page is described by its length instead.
            say("page shown: " + (title.find() ? title.group(1) : page.length() + " characters"));

            // Building the screen from the same intent gives it the extras the host asked for.
            GtWebView screen = Robolectric.buildActivity(GtWebView.class, login).setup().get();
            say("the player presses \"login\" on the page");
            PageDriver.click(screen, page, "login");
            idle();
            // This may be null when no dialog was shown, and the message view may be absent from
            // the dialog.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                TextView message = dialog.findViewById(android.R.id.message);
                say("dialog shown: " + shadowOf(dialog).getTitle() + " / " + (message == null ? "" : message.getText()));
            }
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExampleHost")) {
                say("game callback: " + item.msg);
            }
        } finally {
            server.stop();
        }
    }

    private static void idle() throws InterruptedException {
        // idle runs the tasks already queued on the main looper. The short sleep gives other
        // threads time to post their results for the next pass.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void say(String line) {
        System.out.println("example: " + line);
    }
}
