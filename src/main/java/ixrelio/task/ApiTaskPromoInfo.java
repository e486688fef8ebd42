/*
 * Fetches the promotion configuration and uses it to set up, in this order, the share, Facebook,
 * analytics and update-notify wrappers. It runs with a progress dialog through ApiDialogTask. A
 * non-"0" result or any exception is only logged, and the wrappers not yet reached stay
 * uninitialised.
 */
package ixrelio.task;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import ixrelio.analytics.GtAnalytics;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.gtlib.R;
import ixrelio.protocol.PromoteInfoDetail;
import ixrelio.wrapper.FBWrapper;
import ixrelio.wrapper.ShareWrapper;
import ixrelio.wrapper.UpdateWrapper;

public class ApiTaskPromoInfo extends ApiDialogTask {

    public ApiTaskPromoInfo(Activity activity) {
        super(activity, R.string.title_get_promote_info);
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_GET_PROMOTE_INFO);
    }

    @Override
    protected String getPostData() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String osType = "0";
        String time = "" + System.currentTimeMillis() / 1000L;
        // Same signed request as ApiTaskPayInfo: MD5 of gameCode + "0" + time + key.
        String hash = MD5.crypt(gameCode + osType + time + GtSetting.get(Opt.MD5_KEY));
        return "gamecode=" + gameCode + "&ostype=" + osType + "&time=" + time
                + "&hash=" + hash;
    }

    @Override
    protected void onResponse(String response) {
        GtLog.d("Gtv3 GtTask", "ApiTaskPromoInfo onResponse: " + response);
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getString("result").equalsIgnoreCase("0")) {
                Log.d("Gtv3 Error", "ApiTaskPromoInfo onResponse: result is not 0");
                return;
            }

            // getJSONObject throws when "message" is missing or not an object; the catch below
            // logs it.
            JSONObject message = object.getJSONObject("message");
            PromoteInfoDetail info = new PromoteInfoDetail(message);
            // The four init calls share one try, so an exception in one of them, e.g. in
            // FBWrapper.init, skips every init after it.
            ShareWrapper.init(info);
            FBWrapper.init(activity, info.Facebook, GtSetting.isTesting());
            GtAnalytics.initialize(activity, info);
            UpdateWrapper.init(activity, info.UpdateNotify);
        } catch (Exception e) {
            Log.d("Gtv3 Error", "ApiTaskPromoInfo onResponse: " + e.getMessage());
        }
    }
}
