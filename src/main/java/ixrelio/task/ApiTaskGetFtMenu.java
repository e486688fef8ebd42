/*
 * Fetches the floating-menu item list for the current game and language and hands it to
 * FtMenuWrapper. The request carries the game code, OS type, time in seconds, language and
 * version. It also carries an MD5 hash of the game code, OS type, time and the configured MD5 key.
 */
package ixrelio.task;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.wrapper.FtMenuWrapper;
import ixrelio.wrapper.LocaleHelper;

public class ApiTaskGetFtMenu extends ApiTask {
    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_GET_FT_MENU);
    }

    @Override
    protected String getPostData() {
        GtLog.i("Gtv3", "ApiTaskGetFtMenu getPostData");

        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String ostype = String.valueOf(0);
        String time = "" + System.currentTimeMillis()/1000;
        String hash = gameCode + ostype + time + GtSetting.get(Opt.MD5_KEY);
        hash = MD5.crypt(hash);


        return "gamecode=" + gameCode +
                "&ostype=" + ostype +
                "&time=" + time +
                "&hash=" + hash +
                "&language=" + LocaleHelper.getLanguage() +
                "&version=" + String.valueOf(9);
    }

    @Override
    protected void onResponse(String response) {
        GtLog.d("Gtv3", "ApiTaskGetFtMenu onResponse: " + response);
        try {
            JSONObject json = new JSONObject(response);
            String result = json.getString("result");
            // Any result other than "0" only logs and leaves the current menu items untouched.
            if (!result.equalsIgnoreCase("0")) {
                GtLog.d("Gtv3", "Error! ApiTaskGetFtMenu onResponse: result is " + result);
                return;
            }

            // optJSONArray returns null when message is missing or is not an array, and that null
            // is passed to setMenuItems unchanged.
            JSONArray msg = json.optJSONArray("message");

            FtMenuWrapper.setMenuItems(msg);
        } catch (Exception e) {
            // Parse failures are only logged, and the menu is not updated.
            try {
                GtLog.d("Gtv3", "Error! ApiTaskGetFtMenu onResponse: " + e.getMessage());
            } catch (Exception ee) {
                Log.e("Gtv3", ee.getMessage());
            }
        }
    }
}
