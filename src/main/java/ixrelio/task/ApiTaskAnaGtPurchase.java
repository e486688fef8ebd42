/*
 * Reports a purchase amount to the analytics purchase endpoint. The server id comes from UserInfo
 * rather than from the constructor, so the shared server id must already hold the purchase's
 * server. The money string is appended exactly as given. The reply is only logged.
 */
package ixrelio.task;

import android.util.Log;

import ixrelio.common.Channel;
import ixrelio.common.Const;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;

public class ApiTaskAnaGtPurchase extends ApiTask {

    private String money;

    public ApiTaskAnaGtPurchase(String money) {
        this.money = money;
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_ANALYTIC_PURCHASE);
    }

    @Override
    protected String getPostData() {
        String sid = UserInfo.getServerIdStr();
        String uid = UserInfo.getUserId();
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String osType = "0";
        String channel =
                GtSetting.getChannel() == Channel.GOOGLE_PLAY ? "google" : "third";
        String time = "" + System.currentTimeMillis() / 1000L;
        String version = Const.SDK_VERSION;
        // Same hash inputs as the install and login reports; money, sid and advid are sent but not
        // hashed.
        String hash = MD5.crypt(gameCode +
                uid +
                osType +
                time +
                version
        );
        String advid = GtSetting.adId;
        return "money=" + money +
                "&sid=" + sid +
                "&uid=" + uid +
                "&gamecode=" + gameCode +
                "&ostype=" + osType +
                "&channel=" + channel +
                "&time=" + time +
                "&version=" + version +
                "&hash=" + hash +
                "&advid=" + advid + "&af=" + GtSetting.AfUid;
    }

    @Override
    protected void onResponse(String response) {
        Log.d("Gtv3", "ApiTaskAnaGtPurchase onResponse: " + response);
    }
}
