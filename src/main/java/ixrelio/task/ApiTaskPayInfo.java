/*
 * First step of Google billing. It fetches the game's pay configuration, checks that it is valid,
 * finds the product the order asks for, records the key and product info in the order trace, and
 * then chains to ApiTaskMakeGtOrder. Each failed check ends the chain through forceFail with its
 * own error code and message.
 */
package ixrelio.task;

import android.app.Activity;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.OrderTrace;
import ixrelio.common.UserInfo;
import ixrelio.gtlib.R;
import ixrelio.protocol.PayInfo;
import ixrelio.protocol.ProductInfo;

public class ApiTaskPayInfo extends ApiTaskGoogleBillingBase {

    public ApiTaskPayInfo(Activity activity, OrderTrace trace) {
        super(activity, trace, R.string.title_get_pay_info);
        // Sets the shared server id when the task is constructed, not when it runs, so later tasks
        // reading UserInfo see the order's server.
        UserInfo.setServerId(trace.getServerId());
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_GOOGLE_BILLING_GET_PAY_INFO);
    }

    @Override
    protected String getPostData() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String osType = "0";
        String time = "" + System.currentTimeMillis() / 1000L;
        // The digest input is gameCode + "0" + time + MD5 key.
        String hash = MD5.crypt(gameCode + osType + time + GtSetting.get(Opt.MD5_KEY));
        return "gamecode=" + gameCode + "&ostype=" + osType + "&time=" + time
                + "&hash=" + hash;
    }

    @Override
    protected void onResponse(String response) {
        GtLog.d("Gtv3 GtTask", "ApiTaskPayInfo onResponse: " + response);
        try {
            JSONObject json = new JSONObject(response);
            if (!json.getString("result").equalsIgnoreCase("0")) {
                forceFail(activity, GtCallback.Error.SERVER_ERROR, R.string.google_billing_response_error);
                return;
            }
            // optJSONObject yields null when "message" is missing or is not an object, and that
            // null goes to PayInfo as is; isValid then decides.
            PayInfo payInfo = new PayInfo(json.optJSONObject("message"));
            if (!payInfo.isValid()) {
                forceFail(activity, GtCallback.Error.INVALID_PAY_INFO, R.string.google_billing_invalid_pay_info);
                return;
            }
            // A null result means the configuration has no entry for the order's product id.
            ProductInfo targetProduct = payInfo.findProduct(orderTrace.getProductId());
            if (targetProduct == null) {
                forceFail(activity, GtCallback.Error.NO_PRODUCT, R.string.google_billing_no_product);
                return;
            }
            // Both values must be in the trace before chaining, because the next two billing tasks
            // read the product info from it.
            orderTrace.setGoogleKey(payInfo.getKey());
            orderTrace.setProductInfo(targetProduct);
            ApiTaskMakeGtOrder task = new ApiTaskMakeGtOrder(activity, orderTrace);
            task.execute();
        } catch (JSONException e) {
            Log.d("Gtv3 Error", "ApiTaskPayInfo onResponse: " + e.getMessage());
        }
    }

}
