/*
 * Sends install attribution, user identity, server login and purchase events to AppsFlyer.
 * initialize turns on IMEI and Android ID collection and picks a conversion listener, using the
 * logging debug listener in testing mode. It then starts tracking with the configured key and
 * publishes the AppsFlyer UID into GtSetting.AfUid. loginGTComplete tags later events with the
 * player id. The login and purchase events are built as maps, and any exception while building or
 * sending them is caught and logged rather than thrown.
 */
package ixrelio.analytics;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.OrderTrace;
import ixrelio.protocol.PromoteInfoAppsFly;
import ixrelio.protocol.PromoteInfoDetail;

/**
 * AppsFlyer Analytics, 宣告繼承 {@link AnalystInf}
 * 這裡主要呼叫 AppsFlyer 功能.
 */
class AnalystInfAppsFlyer implements AnalystInf
{

    private Activity act;
    private PromoteInfoAppsFly appsFlyerInfo;


    @Override
    public void initialize(Activity act, PromoteInfoDetail promoteInfo) {
        GtLog.i("Gtv3 Analytics", "AppsFlyer Initialize: Key = " + promoteInfo.AppsFlyer.AppsFlyerKey + " Name = " + act.getApplicationContext().getPackageName() );
        this.act = act;
        this.appsFlyerInfo = promoteInfo.AppsFlyer;
        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        // In testing mode the listener logs every attribution field. Otherwise it only pushes a
        // note to the AppsFlyer debug queue when install data arrives.
        if (GtSetting.isTesting())
            AppsFlyerLib.getInstance().registerConversionListener(act, new AppsFlyerDebugReporter());
        else
            AppsFlyerLib.getInstance().registerConversionListener(act, new AppsFlyerReporter());

        AppsFlyerLib.getInstance().startTracking(act.getApplication(), this.appsFlyerInfo.AppsFlyerKey);
        // The AppsFlyer device id is stored in the shared static GtSetting.AfUid, where other code
        // can read it after initialize.
        GtSetting.AfUid = AppsFlyerLib.getInstance().getAppsFlyerUID(act);
    }

    @Override
    public void loginGTComplete(String playerGuid) {
        // Sets the customer user id that AppsFlyer attaches to events reported after this call.
        AppsFlyerLib.getInstance().setCustomerUserId(playerGuid);
    }

    @Override
    public void loginWithServerId(String playerGuid, int serverId)
    {
        GtLog.i("Gtv3 AppsFlyer" , "loginWithServerId: loginWithServerId");
        try {
            Map<String, Object> eventValue = new HashMap<>();
            // The server id is sent as a string, so 12 becomes "12".
            eventValue.put("serverId", Integer.toString(serverId));
            AppsFlyerLib.getInstance().trackEvent(act.getApplicationContext(), "af_login", eventValue);
        }catch (Exception e) {
            Log.d("Gtv3 AppsFlyer" , "loginWithServerId error: " + e.getMessage());
        }
    }

    @Override
    public void purchase(OrderTrace orderTrace, String itemId, String itemType)
    {
        GtLog.i("Gtv3 AppsFlyer" , "appsFlyerPurchaseTrack: finish purchase,start tracking... ");
        try {
            Map<String, Object> eventValue = new HashMap<>();
            // Revenue must be a whole-number string. "150" becomes 150, but "149.99" makes
            // parseInt throw NumberFormatException, which the catch below logs, and then no
            // purchase event is sent.
            eventValue.put("af_revenue", Integer.parseInt(orderTrace.getProductInfo().money));//真實價格
            // Content type takes itemId and content id takes the order's product id. The currency
            // is fixed to TWD and the quantity to 1.
            eventValue.put("af_content_type", itemId);//貨幣類型
            eventValue.put("af_content_id", orderTrace.getProductId());//產品ID
            eventValue.put("af_currency", "TWD");//購買幣別 (台灣用台幣)
            eventValue.put("af_quantity", 1);//購買數量
            AppsFlyerLib.getInstance().trackEvent(act.getApplicationContext(), "af_purchase", eventValue);
        }catch (Exception e) {
            Log.d("Gtv3 AppsFlyer" , "purchase error: " + e.getMessage() );
        }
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
}
