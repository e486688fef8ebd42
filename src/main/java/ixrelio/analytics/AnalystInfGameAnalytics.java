/*
 * Configures the GameAnalytics SDK and reports purchases as business events. initialize turns SDK
 * info and verbose logging on only in testing mode. It then registers the resource currencies,
 * item types and build version, and starts the SDK with the game key and secret key. Every hook
 * other than purchase is empty.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.gameanalytics.sdk.GameAnalytics;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoDetail;

/**
 * GameAnalytics, 宣告繼承 {@link AnalystInf}
 * 這裡主要呼叫 GA 功能.
 */
class AnalystInfGameAnalytics implements AnalystInf {

    private Activity act;

    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo) {
        this.act = act;
        boolean isTest = GtSetting.isTesting();
        GameAnalytics.setEnabledInfoLog(isTest);
        GameAnalytics.setEnabledVerboseLog(isTest);
        // configuration reads the Activity stored just above and runs before
        // initializeWithGameKey, so these lines must keep their order.
        configuration();
        GameAnalytics.initializeWithGameKey(act, promoteInfo.GameAnalytics.GameKey, promoteInfo.GameAnalytics.SecretKey);
    }

    @Override
    public void loginGTComplete(String playerGuid) {

    }

    @Override
    public void loginWithServerId(String characterName, int serverId)
    {

    }

    /**
     * 以 GameAnalytics business event 作交易追蹤 (金額以分為單位).
     *
     * @param orderTrace 購買控制器記錄
     * @param itemId 貨幣類型
     * @param itemType cart 類型
     */
    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType)
    {
        GtLog.i("test", "GameAnalytics : finish purchase, addBusinessEventWithCurrency... ");
        // The money string is converted to cents, so "150" becomes 15000. A non-integer string
        // such as "149.99" makes parseInt throw, and that exception reaches the caller.
        int money = Integer.parseInt(orderTrace.getProductInfo().money) * 100;
        // The order's Google Play receipt and signature are passed along with the google_play
        // store tag and the TWD currency.
        GameAnalytics.addBusinessEventWithCurrency("TWD",
                money,itemId,orderTrace.getProductId(),itemType,
                orderTrace.getGoogleReceipt(),"google_play", orderTrace.getGoogleSignature());

    }


    @Override
    public void getMoney(String currencyType, int amount, String srcItemType, String srcItemId)
    {

    }

    @Override
    public void buyItem(String currencyType, int itemPrice, String itemType, String itemId) {

    }

    @Override
    public void completedTutorial(String contentId, boolean success) {

    }

    @Override
    public void achievedLevel(int levelId) {

    }

    @Override
    public void gameProgressEvent(AnalyticsDefine.ProgressionStatus status, String class1, String class2, String class3) {

    }

    @Override
    public void createRole() {

    }

    @Override
    public void onAppResume() {

    }

    /**
     * 設定可用的資源貨幣、道具類型與版本號.
     */
    private void configuration()
    {
        // Only these two currencies and these two item types are registered as resource names.
        GameAnalytics.configureAvailableResourceCurrencies("MagicStone","Gold");
        GameAnalytics.configureAvailableResourceItemTypes("MagicStone","RecoverItem");

        PackageInfo pInfo = null;
        try {
            pInfo = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package lookup fails, the stack trace is printed and no build version is
        // configured.
        if (pInfo != null)
            GameAnalytics.configureBuild(pInfo.versionName);

    }
}
