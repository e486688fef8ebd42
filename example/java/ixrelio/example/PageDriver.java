package ixrelio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ixrelio.activity.GtWebView;
import ixrelio.gtlib.R;

/**
 * Robolectric's WebView loads no page, so this plays the browser's part for GtWebView: it
 * fetches the page that the screen was asked to show (as its intent says) from the platform
 * server stand-in, and "clicks" a control by calling the page bridge callbackApp with the
 * arguments that the control's onclick names.
 */
public final class PageDriver {

    private static final Pattern CONTROL = Pattern.compile(
            "<(?:button|a)[^>]*onclick=\"callbackApp\\.(\\w+)\\(([^)]*)\\)[^\"]*\"[^>]*>([^<]*)<");
    private static final Pattern ARG = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'");

    private PageDriver() {
    }

    /** The HTML of the page a GtWebView intent asks for: GET url?params, or POST params. */
    public static String fetch(Intent intent) throws Exception {
        String url = intent.getStringExtra("url");
        String params = intent.getStringExtra("params");
        boolean post = "post".equalsIgnoreCase(intent.getStringExtra("method"));
        HttpURLConnection conn = (HttpURLConnection) new URL(
                post ? url : url + "?" + browserEscape(params)).openConnection();
        if (post) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }

    /** Clicks the control whose label contains the given text, through the screen's bridge. */
    public static void click(GtWebView screen, String html, String label) throws Exception {
        Matcher m = CONTROL.matcher(html);
        while (m.find()) {
            if (m.group(3).contains(label)) {
                call(screen, m.group(1), arguments(m.group(2)));
                return;
            }
        }
        throw new IllegalArgumentException("no control labelled " + label);
    }

    /** Calls one bridge method by name, as the page's script would. */
    public static void call(GtWebView screen, String method, String... args) throws Exception {
        WebView view = screen.findViewById(R.id.webview);
        Object bridge = shadowOf(view).getJavascriptInterface("callbackApp");
        for (Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == args.length) {
                candidate.setAccessible(true);
                candidate.invoke(bridge, (Object[]) args);
                return;
            }
        }
        throw new IllegalArgumentException("no bridge method " + method);
    }

    private static String[] arguments(String list) {
        List<String> args = new ArrayList<>();
        Matcher m = ARG.matcher(list.replace("&quot;", "\"").replace("&amp;", "&"));
        while (m.find()) {
            args.add(m.group(1).replace("\\'", "'").replace("\\\\", "\\"));
        }
        return args.toArray(new String[0]);
    }

    // What a browser does to a URL typed with spaces, line breaks or other unsafe characters.
    private static String browserEscape(String query) {
        StringBuilder out = new StringBuilder();
        for (byte b : query.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c < 127 && (Character.isLetterOrDigit(c) || "-._~!$&'()*+,;=:@/?%".indexOf(c) >= 0)) {
                out.append((char) c);
            } else {
                out.append(String.format("%%%02X", c));
            }
        }
        return out.toString();
    }
}
