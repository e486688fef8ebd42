/*
 * Reports a completed Google Play purchase to the payment server. On success it stores the
 * player's purchase totals and asks GPBL_GoogleWrapper to consume the purchase. getPostData
 * combines order details from the OrderTrace with the purchase's original JSON, signature and
 * token, and signs the order fields with MD5 and the configured key. Server errors and unreadable
 * replies go through the base class's failure handlers.
 */
package ixrelio.task;

import android.util.Log;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.Gtv3;
import ixrelio.common.AndroidUtility;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.OrderTrace;
import ixrelio.common.TextId;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.GPBL_GoogleWrapper;

public class GPBL_ApiTaskNotifyGoogleBilling  extends ApiTaskGoogleBillingBase{


    /**
     * This is the same OrderTrace given to the base class. onResponse writes the purchase totals
     * back into its product info.
     */
    private OrderTrace orderTrace ;
    private Purchase purchase;

    public GPBL_ApiTaskNotifyGoogleBilling(OrderTrace orderTrace,Purchase purchase) {
        super(Gtv3.getMainActivity(), orderTrace,TextId.title_sync_google_order);

        this.orderTrace = orderTrace;
        this.purchase = purchase;
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_PAY);
    }

    @Override
    protected String getPostData() {
        GtLog.i("Gtv3", "ApiTaskNotifyGoogleBilling getPostData");

        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String sid = orderTrace.getServerIdStr();
        String uid = UserInfo.getUserId();
        String oid = orderTrace.getSrcOrderId();

        String platform = "Android";

        String purchase_id = orderTrace.getGtOrderId();
        String pid = orderTrace.getProductInfo().productId;
        String money = orderTrace.getProductInfo().money;

        String jid = orderTrace.getProductInfo().point;
        String ip = AndroidUtility.getIPAddress(true);

        String time = "" + System.currentTimeMillis()/1000;
        // The hash input order is game code, server id, user id, source order id, platform, GT
        // order id, product id, money, point, IP, time and MD5 key. The signature data, signature
        // and token are sent but are not part of the hash.
        String hash = gameCode + sid + uid + oid + platform + purchase_id + pid + money + jid + ip + time + GtSetting.get(Opt.MD5_KEY);
        hash = MD5.crypt(hash);

        String signatureData = purchase.getOriginalJson();
        String signature = purchase.getSignature();
        String token = "";

        try {
            JSONObject purchaseJson = new JSONObject(purchase.getOriginalJson());
            // The token is read from "token", falling back to "purchaseToken". It stays empty when
            // neither key exists or the JSON cannot be parsed.
            token = purchaseJson.optString("token", purchaseJson.optString("purchaseToken"));
        }catch (JSONException e){
            e.printStackTrace();
        }

        return  "&gamecode=" + gameCode +
                "&sid=" + sid +
                "&uid=" + uid +
                "&oid=" + oid +
                "&platform=" + platform +
                "&purchase=" + purchase_id +
                "&pid=" + pid +
                "&money=" + money +
                "&point=" + jid +
                "&signatureData=" + signatureData +
                "&signature=" + signature +
                "&token=" + token +
                "&ip=" + ip +
                "&time=" + time +
                "&hash=" + hash;

    }

    /**
     * 回應的結果長這樣
     * {"result":"0","message":"QBGC37","extra":"6000"}
     */
    @Override
    protected void onResponse(String response) {
        GtLog.d("Gtv3", "ApiTaskNotifyGoogleBilling onResponse: " + response);
        try {
            JSONObject json = new JSONObject(response);
            String result = json.optString("result");
            // Any result other than "0" fails the order with SERVER_ERROR and skips consumption.
            if (!result.equalsIgnoreCase("0")) {
                forceFailID(Gtv3.getMainActivity(),GtCallback.Error.SERVER_ERROR, TextId.google_billing_response_error);
                return;
            }
            String gt_orderid = json.optString("message");
            int totalPurchase = json.optInt("extra",0);

            // extra is the new running total, and subtracting this order's money gives the total
            // before this order. For example, extra 6000 and money 300 give old 5700 and new 6000.
            // A missing extra counts as 0.
            orderTrace.getProductInfo().old_totalPurchase = totalPurchase - Integer.parseInt(orderTrace.getProductInfo().money);
            orderTrace.getProductInfo().new_totalPurchase = totalPurchase;

            // Consumption is requested only after the server has accepted the order and the totals
            // are stored.
            GPBL_GoogleWrapper.consumeIAB(gt_orderid,orderTrace);
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, because optString and optInt return
            // defaults instead of throwing.
            forceFail(Gtv3.getMainActivity(), GtCallback.Error.READ_RETURNED_ERROR, e.getMessage());
            try {
                GtLog.d("Gtv3", "Error! ApiTaskNotifyGoogleBilling onResponse: " + e.getMessage());
            } catch (Exception eee) {
                Log.e("Gtv3", eee.getMessage());
            }
        }
    }

}
