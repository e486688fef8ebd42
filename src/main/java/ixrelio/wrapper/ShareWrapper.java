/*
 * Shares a promotional post through a chooser of installed apps that accept plain-text send
 * intents. openShareMenu stores the activity, parsed parameters and callback in static fields and
 * downloads the post image. Only after the download succeeds is the chooser shown. The chosen
 * app's intent is then filled with a message, plus the local image for some apps, and launched
 * through the stored chooser. Each new call overwrites the static state of any earlier one; it is
 * cleared after a selection or cancel.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ixrelio.common.AppChooser;
import ixrelio.common.DownloadManager;
import ixrelio.common.ShareApp;
import ixrelio.common.ShareParam;
import ixrelio.common.UserInfo;
import ixrelio.inf.DownloadCallback;
import ixrelio.inf.FBResultCallback;
import ixrelio.inf.SelectAppListener;
import ixrelio.protocol.PromoteInfoDetail;

public class ShareWrapper {
    private static boolean enableTwitterAppCard = false;

    private static Activity curActivity = null;
    /**
     * Holds the chooser last built by getChooser; customIntent launches through this field, so it
     * must be the one that was shown.
     */
    private static AppChooser chooser = null;
    private static ShareParam content = null;
    private static FBResultCallback curCallback = null;
    private static List<String> ignoreApp = null;


    public static void init(PromoteInfoDetail info){
        // Any casing of "true" enables the flag; any other value leaves it false.
        enableTwitterAppCard = info.Twitter.enable.equalsIgnoreCase("true");
    }

    private static AppChooser getChooser(){
        chooser = new AppChooser(Intent.ACTION_SEND, "text/plain", getIgnoreApp());
        return chooser;
    }

    // Activities left out of the share chooser
    private static List<String> getIgnoreApp(){
        // Built once on first use and reused by every later chooser.
        if (ignoreApp == null){
            ignoreApp = new ArrayList<String>();
            ignoreApp.add("com.beetalk.ui.view.chat.selection.BTChatSelectionActivity");
            ignoreApp.add("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
            ignoreApp.add("com.kakao.talk.activity.MemoChatConnectActivity");
            ignoreApp.add("com.linecorp.linekeep.ui.KeepSaveActivity");
            ignoreApp.add("com.twitter.app.dm.DMActivity");
            ignoreApp.add("com.tencent.mm.ui.tools.AddFavoriteUI");
        }
        return ignoreApp;
    }

    private static void clear(){
        curActivity = null;
        content = null;
        curCallback = null;
    }

    public static void openShareMenu(Activity activity, String param, FBResultCallback callback){
        // The download and chooser callbacks read these fields later, so they are set before the
        // download starts.
        curActivity = activity;
        content = new ShareParam(param);
        curCallback = callback;

        DownloadCallback imgCallback = new DownloadCallback() {
            @Override
            public void onSuccess(Uri fileUri){
                content.setLocalImgUri(fileUri);
                showMenu();
            }
            @Override
            public void onFailed(){
                // Only logs: the menu is not shown and the stored state stays until the next call.
                Log.d("Gtv3", "download Image Failed");
            }
        };
        DownloadManager loader = new DownloadManager();
        loader.loadImage(curActivity, content.getImageURL(), "GtShareImg", "sharePost.png", imgCallback);
    }

    private static void showMenu(){
        SelectAppListener listener = new SelectAppListener() {
            @Override
            public void onSelect(final Intent intent, final ComponentName appName) {
                // Success is reported on selection, before the intent is filled and launched.
                if (curCallback != null){
                    curCallback.shareSuccess();
                }
                customIntent(intent, appName);
                // Cleared last because customIntent still reads content and curActivity.
                clear();
            }
            @Override
            public void onCancel(){
                clear();
            }
        };
        AppChooser chooser = getChooser();
        chooser.show(curActivity, listener);
    }

    private static void customIntent(Intent intent, ComponentName appName){
        // Parts are joined with the platform line separator: title "A", message "B", empty user
        // message and link U give "A", "B", "U" on three lines.
        String eol = System.getProperty("line.separator");
        String title = content.getTitle();
        String msg = content.getMessage();
        String userMsg = UserInfo.getShareMsg();
        // The link can differ per target package.
        Uri targetUrl = content.getURI(appName.getPackageName());
        String allMsg;
        if (userMsg.length() > 0){
            allMsg = title + eol + msg + eol + userMsg + eol + targetUrl;
        }
        else{
            allMsg = title + eol + msg + eol + targetUrl;
        }
        ShareApp app = ShareApp.findApp(appName.getPackageName());
        // An unrecognised package yields no ShareApp, so nothing is launched.
        if (app != null){
            switch(app){
                case BeeTalk:
                case SnapChat:
                case LINE:
                case WeChat:
                case KakaoTalk:
                {
                    // This group gets text only and keeps the plain-text type.
                    intent.putExtra(Intent.EXTRA_TEXT, allMsg);
                    break;
                }
                case WeiBo:
                case WhatsApp:
                case Hangouts:
                case FaceBookMessage:
                {
                    // Switching to an image type lets the downloaded picture go in EXTRA_STREAM
                    // alongside the text.
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, allMsg);
                    intent.putExtra(Intent.EXTRA_STREAM, content.getLocalImgUri());
                    break;
                }
                case Twitter:{
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_TEXT, allMsg);
                    intent.putExtra(Intent.EXTRA_STREAM, content.getLocalImgUri());
                    break;
                }
                // Other recognised apps get no extras but are still launched.
                default:
                    break;
            }
            chooser.runActivity(curActivity);
        }
    }


}
