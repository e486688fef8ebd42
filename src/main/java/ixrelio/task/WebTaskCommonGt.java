/*
 * Opens any given URL in the SDK web view with the standard signed parameter set. The parameters
 * are the game code (sent again as GameID), user, server, role, IP, time in milliseconds, version,
 * platform, locale and an MD5 hash. Responses are ignored.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import ixrelio.common.AndroidUtility;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.MD5;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.LocaleHelper;

/**
 * 通用webview
 */
public class WebTaskCommonGt extends WebViewTask {

    private String url;

    public WebTaskCommonGt(Activity activity, String url) {
        super(activity, "get");
        this.url = url;
        // URLs containing ".shtml" are posted; all others keep the GET set by the super call. The
        // url must be non-null, because contains is called on it.
        if(url.contains(".shtml"))
            this.setMethod("post");
    }

    @Override
    public void onResponse(Bundle data) {

    }

    @Override
    protected String getURL() {
        return url;
    }

    @Override
    protected String getParams() {
        GtLog.i("Gtv3", "WebTaskCommonGt getParams");
        String gamecode = GtSetting.get(Opt.GAME_CODE);
        String sid = UserInfo.getServerIdStr();
        String uid = UserInfo.getUserId();
        String rid = UserInfo.getRoleId();
        String ip = AndroidUtility.getIPAddress(true);
        String time = String.valueOf(System.currentTimeMillis());
        // The hash covers the game code, server id, user id, IP and time, followed by the MD5 key.
        // Role, version and locale are sent without being signed.
        String hash = gamecode + sid + uid + ip + time + GtSetting.get(Opt.MD5_KEY);
        hash = MD5.crypt(hash);

        String request_locale = LocaleHelper.getWebLocale();
        String version=9+"";


        String params =
                "gamecode=" + gamecode +
                        "&GameID=" + gamecode +
                        "&uid=" + uid +
                        "&sid=" + sid +
                        "&ip=" + ip +
                        "&time=" + time +
                        "&hash=" + hash +
                        "&version="+version+
                        "&platform=" + "Android" +
                        "&rid=" + rid +
                        "&request_locale=" +request_locale;
        return params;
    }

}
