/*
 * Checks how Gtv3.customShareMessage changes the shared text. The test registers a share-target
 * activity with an ACTION_SEND text/plain filter and opens a GtWebView. It then calls the page's
 * fbComm OtherShare handler, picks the first app in the chooser and reads EXTRA_TEXT from the
 * started intent. A custom message adds its own line before the link, and an empty one adds no
 * line.
 */
package ixrelio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ixrelio.activity.GtWebView;
import ixrelio.example.PageDriver;
import ixrelio.gtlib.R;

/** The other-app share end to end is FBCommunityTest's; this checks only the game's message line. */
public class ShareMessageTest extends SdkTestBase {

    @Test
    public void customShareMessageJoinsTheSharedText() throws Exception {
        startHost();
        ComponentName line = new ComponentName("jp.naver.line.android", "jp.naver.line.android.Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(line);
        // Without this filter the chooser would list no app to click.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(line,
                new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        Gtv3.customShareMessage("Guild 7 needs you");
        assertEquals("T\nM\nGuild 7 needs you\nhttps://l.example", shareOnLine());
        Gtv3.customShareMessage("");
        assertEquals("T\nM\nhttps://l.example", shareOnLine());
    }

    private String shareOnLine() throws Exception {
        Intent page = new Intent().putExtra("method", "get").putExtra("params", "")
                .putExtra("url", server.baseUrl() + "main/frontend/index.html");
        GtWebView screen = Robolectric.buildActivity(GtWebView.class, page).setup().get();
        PageDriver.call(screen, "fbComm", "OtherShare",
                "https://f.example*https://t.example*https://l.example|T|M|" + server.baseUrl() + "share.png");
        idle();
        GridView apps = ShadowDialog.getLatestDialog().findViewById(R.id.chooseView);
        // Position 0 is the only registered share target.
        apps.performItemClick(null, 0, 0);
        idle();
        // The share is started for a result, so it is read from the for-result queue.
        return shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra(Intent.EXTRA_TEXT);
    }
}
