/*
 * Serves as the game-facing static entry point of the SDK. initialize stores the main activity
 * that later calls use to build tasks, dialogs and intents, so it must run before anything else.
 * Login, customer service, billing and community calls each create a task from another package,
 * and the login and billing calls keep the caller's callback in a public static field rather than
 * passing it to the task. Runtime permissions go through HelperActivity, which is given the
 * callback before it starts. onAppResume records the resumed activity and, once per process, looks
 * up the advertising ID and may send an install report.
 */
package ixrelio;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

import ixrelio.activity.GoogleGameActivity;
import ixrelio.activity.HelperActivity;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.AppStatusManager;
import ixrelio.common.Channel;
import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;
import ixrelio.task.ApiTaskAnaGtInstall;
import ixrelio.task.ApiTaskPayInfo;
import ixrelio.task.ApiTaskPromoInfo;
import ixrelio.task.WebTaskAPKBilling;
import ixrelio.task.WebTaskFBCommOpen;
import ixrelio.task.WebTaskLogin;
import ixrelio.task.WebTaskService;
import ixrelio.ui.UIUtility;
import ixrelio.wrapper.FBWrapper;
import ixrelio.wrapper.GoogleWrapper;
import ixrelio.wrapper.UpdateWrapper;

public class Gtv3 {
    /**
     * Shared by the methods here and null until initialize runs; only getAdId uses resumeAct
     * instead.
     */
    private static Activity mainActivity = null;

    /**
     * 取得主要的Activity
     */
    public static Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * 初始化SDK用, 請卡在第一個產生的Activity的onCreate裡面.
     */
    public static void initialize(Activity mainAct, String decryptKey, String decryptIV, String checkPH) {
        // Set before getPromoteInfo runs, because that method builds its task from this field.
        mainActivity = mainAct;
        AppStatusManager.getInstance().setAppStatus(2);
        GtSetting.create(mainAct, decryptKey, decryptIV, checkPH);
        getPromoteInfo();
    }

    /**
     * 請對應放在每個主要的Activity的onStart之中
     */
    public static void onStart() {
        // Passes the activity stored by initialize, not the one whose onStart is running; logout
        // stops GoogleGameActivity again.
        GoogleGameActivity.start(mainActivity);
    }

    /**
     * 請對應放在每個主要的Activity的onStop之中
     */
    public static void onStop() {
    }

    private static void getPromoteInfo() {
        ApiTaskPromoInfo task = new ApiTaskPromoInfo(mainActivity);
        task.execute();
    }

    // ============================== 登入 ==============================
    public static GtCallback.LoginEnd loginCallback = null;

    /**
     * 登入, 根據參數的不同, 決定登入的方式. LoginEnd是指定當登入成功或登入失敗時的callback
     */
    public static void startLogin(GtCallback.LoginEnd callback) {
        UserInfo.setUserEmail("");       //登出清空
        // Replaces any earlier callback, so only the latest login's callback is kept.
        loginCallback = callback;
        WebTaskLogin loginTask = new WebTaskLogin(mainActivity);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.M) {
            loginTask.execute();
        } else {
            loginTask.execute();
        }
    }

    /**
     * 登出
     */
    public static void logout() {
        GoogleGameActivity.stop();
    }

    // 登入需要權限
    private static void AskPermissionAndLogin(final WebTaskLogin loginTask) {
        GtCallback.PermissionResult callback = new GtCallback.PermissionResult() {
            @Override
            public String getRationale() {
                return mainActivity.getString(R.string.permission_phone_state);
            }
            @Override
            public void granted() {
                AskStoragePermission(loginTask);
            }
            @Override
            public void denied() {
                AskStoragePermission(loginTask);
            }
        };
        askPermission(mainActivity, Manifest.permission.READ_PHONE_STATE, false, callback);
    }

    // 登入需要權限
    private static void AskStoragePermission(final WebTaskLogin loginTask) {
        GtCallback.PermissionResult callback = new GtCallback.PermissionResult() {
            @Override
            public String getRationale() {
                return mainActivity.getString(R.string.permission_storage_access);
            }
            @Override
            public void granted() {
                loginTask.execute();
            }
            @Override
            public void denied() {
                loginTask.execute();
            }
        };
        askPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false, callback);
    }

    /**
     * 開啟客服頁面
     * serverID 服務的遊戲ID
     */
    public static void openCustomService(int serverID) {
        // The server id goes to the task unchanged; askComment calls this with the id stored by
        // loginWithServerId.
        WebTaskService task = new WebTaskService(mainActivity, serverID);
        task.execute();
    }

    // ============================== 大托儲值 ==============================
    public static GtCallback.APKBillingEnd apkBillingCallback = null;

    /**
     * 啟動大托儲值
     * serverID 服務的遊戲ID
     */
    public static void startGtBilling(int serverID, GtCallback.APKBillingEnd callback) {
        // Runs only in testing mode or on the official channel; otherwise the callback is never
        // called and only a debug log appears.
        if (GtSetting.isTesting() || (GtSetting.getChannel() == Channel.IXRELIO_OFFICIAL)) {
            // Kept in a public static field so it outlives this call; each accepted start replaces
            // it.
            apkBillingCallback = callback;
            WebTaskAPKBilling task = new WebTaskAPKBilling(mainActivity, serverID);
            task.execute();
        } else {
            Log.d("Gtv3", "startGtBilling fail: your channel is not ixrelio_official please check manifest");
        }
    }

    // ============================== Google Play 儲值 ==============================
    public static GtCallback.GoogleBillingEnd googleBillingCallback = null;

    /**
     * 啟動Google Play儲值
     * serverID 服務的遊戲ID
     * productID google商品id
     * trade_id 遊戲或商城生成的訂單編號供後續核對使用
     */
    public static void startGoogleBilling(int serverID, String productID, String trade_id, GtCallback.GoogleBillingEnd callback) {
        // GoogleMarketNotFind below reports nothing while this flag is true.
        actANDcallback = true;
        // Unless a purchase is running, an earlier purchase's callback is dropped, so that a
        // missing store reports to this call's callback through GoogleMarketNotFind.
        if (!GoogleWrapper.isTrading()) googleBillingCallback = null;
        // Checks run in order: missing store, a purchase already running, then channel; the first
        // match decides the outcome.
        if(!GoogleWrapper.haveGoogleMarket(mainActivity)){
            GoogleMarketNotFind(callback);
        } else if (GoogleWrapper.isTrading()) {
            // The running purchase keeps its stored callback; only this new request is refused,
            // with a dialog and GOOGLE_IS_TRADING.
            UIUtility.showConfirmDialog(mainActivity, R.string.error_title,
                    R.string.google_billing_another_trading, null);
            callback.error(GtCallback.Error.GOOGLE_IS_TRADING);
        } else if (GtSetting.isTesting() || (GtSetting.getChannel() == Channel.GOOGLE_PLAY)) {
            // Stored only on this path; OrderTrace bundles the server, product and trade ids for
            // the pay-info task.
            googleBillingCallback = callback;
            OrderTrace ot = new OrderTrace(serverID, productID, trade_id);
            ApiTaskPayInfo task = new ApiTaskPayInfo(mainActivity, ot);
            task.execute();
        } else {
            // No callback is called here, and googleBillingCallback was already cleared above.
            Log.d("Gtv3", "startGoogleBilling fail: your channel is not google_play please check manifest");
        }
    }
    /**
     * Gates GoogleMarketNotFind; written by startGoogleBilling and setactANDcallback.
     */
    static private Boolean actANDcallback = true;

    static public void setactANDcallback(boolean TF){
        actANDcallback = TF;
    }
    /**
     * While the flag is false, this makes the given callback the current one, shows the
     * not-supported dialog and reports GOOGLE_NOT_SUPPORT through it.
     */
    static public void GoogleMarketNotFind(GtCallback.GoogleBillingEnd callback){
        if(!actANDcallback){
            googleBillingCallback = callback;
            UIUtility.showConfirmDialog(mainActivity, R.string.error_title,
                    R.string.google_billing_google_not_support, null);
            googleBillingCallback.error(GtCallback.Error.GOOGLE_NOT_SUPPORT);
        }
    }

    // ============================== FB社群 ==============================
    /**
     * 登入fb到指定的serverID的fb grounp
     * serverID 服務的遊戲ID
     */
    public static void openFBCommunity(int serverID) {
        WebTaskFBCommOpen task = new WebTaskFBCommOpen(mainActivity, serverID);
        // The task is not executed here; it is handed to FBWrapper.login2Game together with the
        // main activity.
        FBWrapper.login2Game(mainActivity, task);
    }

    // ============================== analytics ==============================
    /**
     * analytics用戶登入, serverId為選中伺服器的id
     */
    public static void loginWithServerId(String userName, int serverId) {
        // Stored before reporting so askComment can later open customer service for this server.
        UserInfo.setServerId(serverId);
        GtAnalytics.loginWithServerId(userName, serverId);
    }

    /**
     * analytics用戶創建角色
     */
    public static void createRole() {
        GtAnalytics.createRole();
    }

    /**
     * analytics用戶達到該等級
     */
    public static void achievedLevel(int level) {
        GtAnalytics.achievedLevel(level);
    }

    /**
     * analytics用戶完成教學(或劇情), contentId為custom定義的教學id.
     */
    public static void completedTutorial(String contentId, boolean success) {
        GtAnalytics.completedTutorial(contentId, success);
    }

    // ============================== 系統 ==============================
    private static Activity resumeAct = null;
    /**
     * 請放在遊戲的主要Activity的onResume
     */
    public static void onAppResume(Activity act) {
        // Must be set before getAdId, whose background lookup and result handling both read this
        // activity.
        resumeAct = act;
        GtAnalytics.onAppResume();
        // Called on every resume, but getAdId starts its task only once per process.
        getAdId();
    }

    /**
     * 請放在遊戲的主要Activity的onPause
     */
    public static void onAppPause(Activity act) {
    }


    /**
     * 自訂客服分享訊息, 分享時會自動夾附
     */
    public static void customShareMessage(String msg) {
        UserInfo.setShareMsg(msg);
    }

    /**
     * 檢查更新
     */
    public static void checkUpdate(Activity act) {
        UpdateWrapper.triggerCheck(act);
    }

    // ============================== RUNTIME PERMISSION ==============================
    /**
     * 透過HelperActivity來要求Runtime權限
     */
    public static void askPermission(Activity activity, String permission, boolean important, GtCallback.PermissionResult callback) {
        // The callback reaches HelperActivity through a static setter rather than the intent, and
        // is set before the activity starts.
        HelperActivity.setPermissionCallback(callback);
        Intent intent = new Intent();
        // The intent's target class is resolved against mainActivity, while the launch uses the
        // activity passed in.
        intent.setClass(mainActivity, HelperActivity.class);
        intent.putExtra("execute", HelperActivity.HelpAction.REQUEST_PERMISSION);
        intent.putExtra("permission", permission);
        intent.putExtra("important", important);
        activity.startActivity(intent);
    }

    // ============================== 評分與評論提示 ==============================
    private static String RATING_TITLE      = "敬愛的冒險者";
    private static String RATING_GUIDE      = "如果您喜愛這個遊戲請留下評分，給予我們鼓勵。\n我們將會更努力提供優良的服務。\n";
    private static String GO_RATING         = "留下評分";
    private static String NO_RATING         = "我不要";
    private static String COMMENT_TITLE     = "敬愛的冒險者";
    private static String COMMENT_GUIDE     = "或許我們的遊戲有讓您不滿意的部分，請提供您對於遊戲的意見給予我們。\n我們將會參考您的意見，努力提供更好的遊戲品質與服務。\n";
    private static String GO_COMMENT        = "留下評論";
    private static String NO_COMMENT        = "我不要";

    /**
     * 開啟評分或評論的提示框, ok導向到google plays評分, cancel則彈出客服評論提示
     */
    public static void askRateApp() {                // 跳出提示框,讓使用者選擇是否進入評分、評論頁面。

        // Set up Dialog - OK button
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                rateApp();
            }
        };
        // Set up Dialog - Cancel button
        DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                askComment();
            }
        };
        // OK opens the store page; cancel leads to the comment prompt instead of ending the flow.
        UIUtility.showOKCancelDialog(mainActivity, RATING_TITLE, RATING_GUIDE, GO_RATING, NO_RATING, ok, cancel);
    }

    private static void askComment() {         // 如果是選擇No則跳入使用者評論頁
        // Set up Dialog - OK button
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the server id recorded by loginWithServerId.
                openCustomService(UserInfo.getServerId());
            }
        };
        // Cancel has no listener, so declining here just closes the dialog and ends the flow.
        UIUtility.showOKCancelDialog(mainActivity, COMMENT_TITLE, COMMENT_GUIDE, GO_COMMENT, NO_COMMENT, ok, null);
    }

    private static void rateApp() {                    // 進入使用者評分頁
        Intent rateIntent;
        try {
            // Tries the store app's market link first; if no activity handles it, the same details
            // page opens on the web.
            rateIntent = rateIntentForUrl("market://details");
            mainActivity.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            mainActivity.startActivity(rateIntent);
        }
    }

    private static Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, mainActivity.getPackageName())));
        // NO_HISTORY drops the store page from the back stack once the user leaves it, and
        // MULTIPLE_TASK with the document flag opens it in its own task.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // NEW_DOCUMENT exists from Lollipop on; older versions get CLEAR_WHEN_TASK_RESET, the flag
        // it replaced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        }
        else {
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Static guard, set before the task starts, so later resumes never start a second lookup even
     * if this one fails.
     */
    private static boolean isExecute = false;
    private static void getAdId() {
        if (!isExecute) {
            isExecute = true;
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info idInfo = null;
                    try {
                        // Runs off the main thread because the advertising ID lookup blocks; any
                        // failure leaves idInfo null.
                        idInfo = AdvertisingIdClient.getAdvertisingIdInfo(resumeAct.getApplicationContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String advertId = "";
                    try {
                        // A null idInfo throws here and is caught, so the result stays the empty
                        // string; other throwables are swallowed the same way.
                        advertId = idInfo.getId();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Throwable e) {

                    }
                    return advertId;
                }
                @Override
                protected void onPostExecute(String advertId) {
                    // The null check also covers getId itself returning null.
                    GtSetting.adId = advertId == null ? "" : advertId;
                    SharedPreferences prefs = resumeAct.getSharedPreferences("Gtv3PRef", android.content.Context.MODE_PRIVATE);
                    // SendInstall reads false when never written; together with checkSend it
                    // decides whether the install report goes out.
                    boolean send = prefs.getBoolean("SendInstall", false);
                    if (GtSetting.checkSend() && !send) {
                        String lang;
                        Locale current;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On Nougat and later the first entry of the user's locale list is
                            // taken.
                            current = LocaleList.getDefault().get(0);
                        }
                        else {
                            current = Locale.getDefault();
                        }
                        lang = current.getLanguage();
                        // Only Chinese gets the country appended, e.g. language zh with country TW
                        // gives zh-TW, while en with US stays en; the country is sent separately
                        // either way.
                        if ("zh".equals(lang)) {
                            lang = lang + "-" + current.getCountry();
                        }
                        String country = current.getCountry();
                        ApiTaskAnaGtInstall installTask = new ApiTaskAnaGtInstall(resumeAct, GtSetting.adId, country, lang);
                        installTask.execute();
                        // Cleared right after the task starts, without waiting for its result.
                        GtSetting.canSendInstall = false;
                    }
                }
            };
            task.execute();
        }
    }
}
