/*
 * Opens the customer service page with sid 7 before every test, then checks what the server
 * recorded, the page's back and open buttons, and the WebView's file chooser and SSL error
 * handling. The @Before method launches the host, asks Gtv3 for the page, and uses the GtWebView
 * intent the host started twice: once to fetch the HTML through PageDriver and once to build the
 * screen. The three fields are set anew before each test and read by the tests and by
 * answerChooser.
 */
package ixrelio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrelio.activity.GtWebView;
import ixrelio.example.ExampleHostActivity;
import ixrelio.example.PageDriver;
import ixrelio.gtlib.R;

/** The customer service page and the page bridge extras of GtWebView shown on it. */
public class WebViewPageTest extends SdkTestBase {

    private GtWebView page;
    private String html;
    private WebView view;

    @Before
    public void openCustomService() throws Exception {
        ExampleHostActivity host = startHost().get();
        Gtv3.openCustomService(7);
        Intent intent = StartupTest.started(host, GtWebView.class);
        html = PageDriver.fetch(intent);
        page = Robolectric.buildActivity(GtWebView.class, intent).setup().get();
        // The tests fetch this WebView's chrome client and view client through its shadow.
        view = page.findViewById(R.id.webview);
    }

    @Test
    public void customServicePageIsServedForTheServer() {
        // The service-page record carries the sid given to openCustomService, 7, along with result
        // 0.
        assertEquals("0", lastRecord("page:service").get("result"));
        assertEquals("7", lastRecord("page:service").get("sid"));
        assertTrue(html.contains("<title>Customer service</title>"));
    }

    @Test
    public void backAndOpenButtons() throws Exception {
        PageDriver.click(page, html, "open line");
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The open control starts a plain ACTION_VIEW on a line: address rather than a screen of
        // its own.
        assertEquals(Uri.parse("line://ti/p/@exgame"), open.getData());

        PageDriver.click(page, html, "back");
        assertTrue(page.isFinishing());
    }

    @Test
    public void fileChooserDeliversTheChosenFile() {
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        List<Uri[]> chosen = new ArrayList<>();
        // Each delivery is appended, so index 0 holds the first chooser's answer and index 1 the
        // second's.
        ValueCallback<Uri[]> callback = chosen::add;
        Uri file = Uri.parse("content://files/screenshot.png");

        chrome.onShowFileChooser(view, callback, null);
        answerChooser("*/*", Activity.RESULT_OK, new Intent().setData(file));
        chrome.onShowFileChooser(view, callback, null);
        answerChooser("*/*", Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[] {file}, chosen.get(0));
        assertNull(chosen.get(1));

        // the chooser callback of WebViews before Android 5
        Uri[] old = new Uri[1];
        chrome.openFileChooser(uri -> old[0] = uri, "image/*", "");
        answerChooser("image/*", Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, old[0]);
    }

    private void answerChooser(String type, int resultCode, Intent data) {
        // The chooser must have been started for a result; its wrapped EXTRA_INTENT is the
        // GET_CONTENT pick whose type is checked, and receiveResult with the same intent lets
        // Robolectric deliver the answer under that request's code.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(type, pick.getType());
        shadowOf(page).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void sslErrorDialogOnlyCancels() {
        WebViewClient client = shadowOf(view).getWebViewClient();
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // A null SslError is enough to raise the dialog; its positive button is not shown, so the
        // only way out is the negative one, which must call cancel once and never proceed.
        client.onReceivedSslError(view, handler, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.webview_ssl_cert_invalid), shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cancel"), answers);
    }
}
