/*
 * Opens the APK billing page in a web view by POST, sending signed user and server parameters. The
 * page's outcome comes back as a Bundle holding "result" and "message". On "0" it shows a success
 * dialog, logs an analytics purchase event built from the message, and fires the APK billing
 * success callback; otherwise it shows an error dialog with the code and message.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ixrelio.Gtv3;
import ixrelio.analytics.GtAnalytics;
import ixrelio.common.AndroidUtility;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.OrderTrace;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;
import ixrelio.ui.UIUtility;

public class WebTaskAPKBilling extends WebViewTask {

    public WebTaskAPKBilling(Activity activity, int serverId) {
        super(activity, "post");
        // Stores the server id in the shared UserInfo, which is where getParams reads it.
        UserInfo.setServerId(serverId);
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_APK_BILLING);
    }

    @Override
    protected String getParams() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String sid = Integer.toString(UserInfo.getServerId());
        String uid = UserInfo.getUserId();
        String ip = AndroidUtility.getIPAddress(true);
        // Unlike the API tasks, time here is in milliseconds, not seconds.
        String time = String.valueOf(System.currentTimeMillis());
        String md5Key = GtSetting.get(Opt.MD5_KEY);
        // The digest input is gameCode, sid, uid, ip, time and key; platform is posted but not
        // hashed.
        String hash = MD5.crypt(gameCode + sid + uid + ip + time + md5Key);
        return "gamecode=" + gameCode + "&uid=" + uid +
                "&sid=" + sid +
                "&ip=" + ip +
                "&time=" + time +
                "&hash=" + hash +
                "&platform=" + activity.getString(R.string.platform);
    }


    @Override
    public void onResponse(Bundle bundle) {
        String result = bundle.getString("result");
        // A missing result only logs, with no dialog and no callback.
        if (result == null) {
            Log.d("Gtv3", "APK Billing onResponse: result is null");
            return;
        }
        String message = bundle.getString("message");
        // The trim lets " 0 " count as success.
        if (result.trim().equalsIgnoreCase("0")) {
            UIUtility.showConfirmDialog(activity,
                    R.string.apk_billing_title, R.string.apk_billing_success, null);
            GtAnalytics.purchaseEvent(OrderTrace.fromAPKBilling(message));
            Gtv3.apkBillingCallback.success();
        } else {
            String title = activity.getString(R.string.error_title);
            String callCustomer = activity.getString(R.string.call_customer_service);
            // With result "5" and message "Declined", the text is "[5] Declined", a newline, then
            // the customer-service line. This path calls no callback.
            String msg = String.format("[%s] %s\n%s", result, message, callCustomer);
            UIUtility.showConfirmDialog(activity, title, msg, null);
        }
    }

}
