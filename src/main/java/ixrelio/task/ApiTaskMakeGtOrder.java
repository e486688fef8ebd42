/*
 * Second step of Google billing. After ApiTaskPayInfo has filled the order trace, it asks the
 * start-purchase endpoint for a server order id, stores that id in the trace and starts Google
 * Play billing through GoogleWrapper. The request is signed with an MD5 over the posted fields
 * plus the shared MD5 key; the key itself is not posted.
 */
package ixrelio.task;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.common.AndroidUtility;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.OrderTrace;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;
import ixrelio.wrapper.GoogleWrapper;

public class ApiTaskMakeGtOrder extends ApiTaskGoogleBillingBase {

    public ApiTaskMakeGtOrder(Activity activity, OrderTrace orderTrace) {
        super(activity, orderTrace, R.string.title_get_gt_order);
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_START_PURCHASE);
    }

    @Override
    protected String getPostData() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String sid = orderTrace.getServerIdStr();
        String uid = UserInfo.getUserId();
        String oid = orderTrace.getSrcOrderId();
        String platform = "Android";
        String ip = AndroidUtility.getIPAddress(true);
        // Seconds since the epoch, the same unit as the analytics tasks.
        String time = Long.toString(System.currentTimeMillis() / 1000L);
        String md5Key = GtSetting.get(Opt.MD5_KEY);
        // The digest input is gameCode, sid, uid, oid, platform, ip, time and then the key, in
        // that order; reordering changes the hash.
        String hash = MD5.crypt(gameCode + sid + uid + oid + platform +
                ip + time + md5Key);
        return "gamecode=" + gameCode +
                "&sid=" + sid +
                "&uid=" + uid +
                "&oid=" + oid +
                "&platform=" + platform +
                "&ip=" + ip +
                "&time=" + time +
                "&hash=" + hash;
    }

    @Override
    protected void onResponse(String response) {
        Log.d("Gtv3 GtTask", "ApiTaskMakeGtOrder onResponse: " + response);
        try {
            JSONObject json = new JSONObject(response);
            // Any result other than "0" ends the chain through forceFail with SERVER_ERROR, and
            // billing never starts.
            if (!json.getString("result").
                    equalsIgnoreCase("0")) {
                forceFail(activity, GtCallback.Error.SERVER_ERROR, R.string.google_billing_response_error);
                return;
            }
            // On success, "message" carries the order id. It is stored before startBilling because
            // ApiTaskNotifyGoogleBilling later posts it as the "purchase" field.
            String gtOrderId = json.getString("message");
            orderTrace.setGtOrderId(gtOrderId);
            GoogleWrapper.startBilling(activity, orderTrace);
        } catch (JSONException e) {
            Log.d("Gtv3 Error", "ApiTaskMakeGtOrder onResponse: " + e.getMessage());
        }
    }

}
