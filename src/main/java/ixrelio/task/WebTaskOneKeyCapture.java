/*
 * Opens the one-key capture page as a login-style web view for a chosen server, passing the game,
 * platform, version and locale. The constructor stores the server id in UserInfo as a side effect.
 * Bundles without a login_action are ignored, and only a LOGIN_DONE action is forwarded to the
 * login base class.
 */
package ixrelio.task;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.LocaleHelper;

public class WebTaskOneKeyCapture extends WebTaskLoginBase {

    public WebTaskOneKeyCapture(Activity activity, int serverId) {
        super(activity, "post");

        UserInfo.setServerId(serverId);
    }

    @Override
    protected String getURL() {
        // Each call resets the HTTP method from the URL, so the POST passed to the constructor
        // holds only until getURL runs. A URL containing "shtml" is posted, and any other is
        // fetched with GET.
        String url = GtSetting.get(Opt.URL_ONEKEY_CAPTURE);
        if(url.contains("shtml"))
            this.setMethod("post");
        else
            this.setMethod("get");

        return url;
    }

    @Override
    protected String getParams() {
        GtLog.i("Gtv3", "WebTaskOneKeyCapture getParams");
        String gamecode = GtSetting.get(Opt.GAME_CODE);

        String request_locale = LocaleHelper.getWebLocale();

        String version=9+"";

        return   "GameID=" + gamecode +
                "&platform=" + "Android" +
                "&deviceID=" +
                "&version="+ version +
                "&request_locale=" +request_locale;
    }

    /**
     * 判断是否授权
     *
     *
     * @return false for need to request permission,otherwise return true
     */
    private boolean hasPermission(){
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onResponse(Bundle data) {
        WebTaskLogin.Action action = (WebTaskLogin.Action) data.getSerializable(
                "login_action");
        if(action==null) return;

        // Actions other than LOGIN_DONE fall through the switch and are dropped.
        switch (action){
            case LOGIN_DONE:

                super.onResponse(data);

                break;
        }
    }
}
