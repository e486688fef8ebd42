/*
 * Shows a web page in an activity and passes results from the page's script back to a waiting
 * task. newPage packs the method, URL, form data and task key into the intent. onCreate sets up a
 * WebView with JavaScript, DOM storage and cookies, then either posts the form data as a UTF-8
 * body or appends it as a query string. Script calls arrive on JSCallback under the name
 * callbackApp. Most of them finish the activity and hand a Bundle to the task looked up by
 * taskKey. File uploads go through a system chooser and return through onActivityResult to
 * whichever callback the chrome client stored. finish flushes cookies before closing.
 */
package ixrelio.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.gtlib.R;
import ixrelio.task.WebTaskFBCommUpdateInvite;
import ixrelio.task.WebTaskFBCommUpdateShare;
import ixrelio.task.WebTaskLogin;
import ixrelio.task.WebViewTask;
import ixrelio.task.WebViewTaskContainer;
import ixrelio.wrapper.FBWrapper;
import ixrelio.wrapper.ShareWrapper;

public class GtWebView extends PreventDisposeActivity
{
    /**
     * At most one of these two callbacks is filled per chooser request, and each is set back to
     * null after its value is delivered.
     */
    ValueCallback<Uri> uploadMessage; //Android5之前
    ValueCallback<Uri[]> uploadCallbacks; //Android5之後
    /**
     * Request code used by showChooser and matched in onActivityResult.
     */
    static final int CHOOSE_FILE_RESULT_CODE = 9527;

    /**
     * taskKey is the key notifyTaskComplete uses to find the waiting task in WebViewTaskContainer.
     * method and formData decide how the page is requested in onCreate.
     */
    public static void newPage(final Activity activity, String taskKey, String method, String url, String formData)
    {
        Intent intent = new Intent();
        intent.setClass(activity, GtWebView.class);
        intent.putExtra("method", method);
        intent.putExtra("url", url);
        intent.putExtra("params", formData);
        intent.putExtra("taskKey", taskKey);
        activity.startActivity(intent);
    }

    /**
     * Read from the intent in onCreate; JSCallback and notifyTaskComplete rely on it.
     */
    String taskKey;

    @Override
    protected void onRestart()
    {
        checkStatus("GtWebView");
        super.onRestart();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(checkStatus("GtWebView"))
        {
            // Remote debugging of page content is turned on only in testing builds.
            if(GtSetting.isTesting())
                WebView.setWebContentsDebuggingEnabled(true);

            setContentView(R.layout.gt_webview);
            WebView view = findViewById(R.id.webview);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setDomStorageEnabled(true);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setLoadWithOverviewMode(true);
            CookieManager cookieManager = CookieManager.getInstance();
            // Before API 21 a CookieSyncManager instance must exist; finish calls sync on it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                CookieSyncManager.createInstance(this);
            cookieManager.setAcceptCookie(true);
            // Exposes the @JavascriptInterface methods of JSCallback to page script as
            // window.callbackApp.
            view.addJavascriptInterface(new JSCallback(), "callbackApp");
            view.setWebViewClient(new GtWebViewClient());
            view.setWebChromeClient(new GtWebChromeClient());

            //拿出資料
            Intent intent = getIntent();
            taskKey = intent.getStringExtra("taskKey");
            String method = intent.getStringExtra("method");
            String url = intent.getStringExtra("url");
            String params = intent.getStringExtra("params");

            //灌入網頁
            if(method.equalsIgnoreCase("post"))
            {
                try
                {
                    view.postUrl(url, params.getBytes("UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    // UTF-8 is a standard charset on every Java platform, so this branch only
                    // satisfies the checked exception.
                    Log.d("Gtv3", "GtWebView onCreate: "+ e.getMessage());
                }
            }
            else
                view.loadUrl(url + "?"+params);
        }
    }

    private class JSCallback
    {
        @JavascriptInterface
        public void pressBack()
        {
            finish();
        }

        @JavascriptInterface
        public void loginDone(String result, String userId, String token)
        {
            GtLog.i("Gtv3 GtTask", "Webview loginDone: result:"+result+" userId:"+userId);
            // Finishes first and then notifies, so the task receives its response while this page
            // is already closing.
            finish();

            //處理回應
            Bundle bundle = new Bundle();
            // login_action tells the login task whether the page completed login itself or asked
            // for FB login.
            bundle.putSerializable("login_action", WebTaskLogin.Action.LOGIN_DONE);
            bundle.putString("result", result);
            bundle.putString("userId", userId);
            bundle.putString("token", token);
            notifyTaskComplete(bundle);
        }

        @JavascriptInterface
        public void fbLogin(String appId)
        {
            GtLog.i("GtTask", "Webview fbLogin: appId:"+appId);
            finish();

            //處理回應
            Bundle bundle = new Bundle();
            bundle.putSerializable("login_action", WebTaskLogin.Action.FB_LOGIN);
            bundle.putString("appId", appId);
            notifyTaskComplete(bundle);
        }

        @JavascriptInterface
        public void apkBillingResult(String result, String message)
        {
            GtLog.i("GtTask", "Webview apkBillingResult: result:"+result+" message:"+message);
            finish();

            //處理回應
            Bundle bundle = new Bundle();
            // Unlike the login callbacks, this bundle carries no login_action key.
            bundle.putString("result", result);
            bundle.putString("message", message);
            notifyTaskComplete(bundle);
        }

        @JavascriptInterface
        public void fbComm(String action, String message)
        {
            Log.i("GtTask", "Webview fbComm: action:"+action+" message:"+message);
            // Takes the task for taskKey out of the container without notifying it, before any
            // action runs.
            WebViewTaskContainer.takeOut(taskKey);
            // Only this action closes the page; the others keep it open while the wrapper runs.
            if(action.equals("E017"))
                finish();
            else
            {
                Activity act = GtWebView.this;
                switch (action)
                {
                    //goto like fanpage
                    case "GotoLike":
                        FBWrapper.setIsLikedFans();
                        FBWrapper.likeFanPage(GtWebView.this);
                        break;
                    //fb - goto share page
                    case "GotoShare":
                        // Each share or invite builds a new task bound to this activity and passes
                        // it to the wrapper that performs the action.
                        WebTaskFBCommUpdateShare shareTask = new WebTaskFBCommUpdateShare(GtWebView.this);
                        FBWrapper.postShare(act, message, shareTask);
                        break;
                    //other - goto share page
                    case "OtherShare":
                        WebTaskFBCommUpdateShare otherShareTask = new WebTaskFBCommUpdateShare(GtWebView.this);
                        ShareWrapper.openShareMenu(act,message,otherShareTask);
                        break;
                    //fb - goto invite page
                    case "GotoInvite":
                        WebTaskFBCommUpdateInvite inviteTask = new WebTaskFBCommUpdateInvite(GtWebView.this);
                        FBWrapper.inviteFriend(act, inviteTask);
                        break;
                    //other - do nothing
                }
            }
        }
        @JavascriptInterface
        public void Open(String action,String message)
        {
            String code = message + "://" + action;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(code));
            startActivity(browserIntent);
        }
    };

    @Override
    public void finish()
    {
        // Persists cookies before closing. On API levels below 21 this relies on the
        // CookieSyncManager instance created in onCreate.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            CookieSyncManager.getInstance().sync();
        else
            CookieManager.getInstance().flush();
        super.finish();
    }

    private class GtWebViewClient extends WebViewClient
    {
        /**
         * Every link loads inside this same WebView rather than being handed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // Shows the invalid-certificate message with a single cancel button, whose click calls
            // handler.cancel to refuse the connection.
            ContextThemeWrapper ctw = new ContextThemeWrapper( view.getContext(), R.style.Theme_AppCompat_DayNight_Dialog_Alert );
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
            builder.setMessage(R.string.webview_ssl_cert_invalid);
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    protected class GtWebChromeClient extends WebChromeClient
    {
        /**
         * The three openFileChooser forms serve older WebViews that pass a single-Uri callback;
         * onShowFileChooser serves API 21 and above with a Uri array.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg )
        {
            Log.i("Gtv3 UPFILE","in openFile Uri Callback");
            uploadMessage = uploadMsg;
            showChooser("*/*");
        }

        public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType )
        {
            Log.i("Gtv3 UPFILE","in openFile Uri Callback has accept Type"+acceptType);
            uploadMessage = uploadMsg;
            // An empty accept type falls back to all types.
            showChooser(TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
        {
            Log.i("Gtv3 UPFILE","in openFile Uri Callback has accept Type"+acceptType+"has capture"+capture);
            uploadMessage = uploadMsg;
            showChooser( TextUtils.isEmpty(acceptType) ? "*/*" : acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            // The accept types in fileChooserParams are not read; the chooser always offers every
            // type. Returning true commits this activity to invoking the callback.
            uploadCallbacks = filePathCallback;
            showChooser("*/*");
            return true;
        }

        private void showChooser( String type )
        {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(type);
            // Launched from the outer activity, so the result arrives in
            // GtWebView.onActivityResult.
            startActivityForResult(Intent.createChooser(i, "File Chooser"), CHOOSE_FILE_RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are ignored when no callback is waiting.
        if(requestCode == CHOOSE_FILE_RESULT_CODE && (uploadMessage != null || uploadCallbacks != null))
        {
            // A cancelled or empty result becomes null, which tells the page that no file was
            // chosen.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            // The array callback takes precedence whenever both are set.
            if (uploadCallbacks != null)
                onActivityResultAboveL(requestCode, resultCode, data);
            else if (uploadMessage != null)
            {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == CHOOSE_FILE_RESULT_CODE && uploadCallbacks != null)
        {
            Uri[] results = null;
            // Trace: picking three files fills clipData, giving three URIs. If getDataString is
            // also non-null, the array is replaced by that single URI.
            if (resultCode == Activity.RESULT_OK && data != null)
            {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{ Uri.parse(dataString) };
            }
            // Called even when results is null, then cleared so the next chooser request starts
            // fresh.
            uploadCallbacks.onReceiveValue(results);
            uploadCallbacks = null;
        }
    }

    //將回應交給對應的任務
    private void notifyTaskComplete(Bundle bundle)
    {
        // When no task is stored under taskKey, the response is dropped.
        WebViewTask task = WebViewTaskContainer.takeOut(taskKey);
        if(task != null)
            task.onResponse(bundle);
    }
}
