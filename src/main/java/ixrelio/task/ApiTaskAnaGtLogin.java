/*
 * Reports a character login to the analytics login endpoint. The body is built from the
 * constructor's character name and server id plus the shared user id, ad id, system language and
 * AfUid. Only the character name is URL-encoded. The hash again covers only game code, uid, OS
 * type, time and SDK version. The reply is logged and otherwise ignored.
 */
package ixrelio.task;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ixrelio.common.AndroidUtility;
import ixrelio.common.Channel;
import ixrelio.common.Const;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;

public class ApiTaskAnaGtLogin extends ApiTask {

    private String charName;
    private int serverId;

    public ApiTaskAnaGtLogin(String charName, int serverId) {
        this.charName = charName;
        this.serverId = serverId;
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_ANALYTIC_LOGIN);
    }

    @Override
    protected String getPostData() {
        // The server id is sent as plain decimal text, so 12 becomes "12".
        String sid = Integer.toString(serverId);
        String uid = UserInfo.getUserId();
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String osType = "0";
        String channel =
                GtSetting.getChannel() == Channel.GOOGLE_PLAY ? "google" : "third";
        String time = "" + System.currentTimeMillis() / 1000L;
        String version = Const.SDK_VERSION;
        String hash = MD5.crypt(gameCode +
                uid +
                osType +
                time +
                version
        );
        String advid = GtSetting.adId;
        String system_language = AndroidUtility.getLanguage();
        String output = "";
        try {
            // The name is encoded as UTF-8 form data, so "Ann Lee" becomes "Ann+Lee"; the other
            // values are appended exactly as read.
            output = "character_name=" + URLEncoder.encode(charName, "utf-8") +
                    "&sid=" + sid +
                    "&uid=" + uid +
                    "&gamecode=" + gameCode +
                    "&ostype=" + osType +
                    "&channel=" + channel +
                    "&time=" + time +
                    "&version=" + version +
                    "&hash=" + hash +
                    "&advid=" + advid +
                    "&system_language=" + system_language +
                    "&af=" + GtSetting.AfUid;
        } catch (UnsupportedEncodingException e) {
            Log.d("Gtv3", "PostData error: " + e.getMessage());
        }
        return output;
    }

    @Override
    protected void onResponse(String response) {
        Log.d("Gtv3", "ApiTaskAnaGtLogin onResponse: " + response);
    }
}
