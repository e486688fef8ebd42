/*
 * Reports an app install to the analytics install endpoint as a form-style POST body, and stores a
 * "SendInstall" flag in private preferences when the server answers with result "0". The ApiTask
 * base builds the request from getURL and getPostData and passes the reply text to onResponse. No
 * user id is sent: the hash covers game code, the empty uid, OS type, time and SDK version, but
 * not the ad id, country, language or channel.
 */
package ixrelio.task;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import ixrelio.common.Channel;
import ixrelio.common.Const;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;

public class ApiTaskAnaGtInstall extends ApiTask {

    private Activity act;
    private String adId;
    private String country;
    private String language;

    public ApiTaskAnaGtInstall(Activity act, String adId, String country,String language) {
        this.act = act;
        this.adId = adId;
        this.country = country;
        this.language = language;
    }


    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_ANALYTIC_INSTALL);
    }

    @Override
    protected String getPostData() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String uid = "";
        String osType = "0";

        // Unix time in whole seconds: 1234567 ms becomes "1234".
        String time = "" + System.currentTimeMillis() / 1000L;
        String version = Const.SDK_VERSION;
        String channel =
                GtSetting.getChannel() == Channel.GOOGLE_PLAY ? "google" : "third";
        // The field order fixes the digest; with uid empty the input is just gameCode + "0" + time
        // + version.
        String hash = MD5.crypt(gameCode +
                uid +
                osType +
                time +
                version
        );
        return "gamecode=" + gameCode +
                "&uid=" + uid +
                "&ostype=" + osType +
                "&time=" + time +
                "&version=" + version +
                "&channel=" + channel +
                "&advid=" + adId +
                "&country_code=" + country +
                "&language=" + language +
                "&hash=" + hash + "&af=" + GtSetting.AfUid;
    }

    @Override
    protected void onResponse(String response) {
        Log.d("Gtv3", "ApiTaskAnaGtInstall onResponse: " + response);
        try {
            JSONObject obj = new JSONObject(response);
            // Only a "result" of "0", in any case, sets the flag. Any other result leaves it
            // unset. A missing key or a reply that is not JSON throws, and the catch below only
            // logs it.
            if (obj.getString("result").equalsIgnoreCase("0")) {
                // Needs the Activity given to the constructor; the flag is written asynchronously
                // with apply into the "Gtv3PRef" file.
                SharedPreferences sp = act.getSharedPreferences("Gtv3PRef", Context.MODE_PRIVATE);
                sp.edit().putBoolean("SendInstall", true).apply();
            }
        } catch (Exception e) {
            Log.d("Gtv3 Error", "ApiTaskAnaGtInstall onResponse: " + e.getMessage());
        }
    }

}
