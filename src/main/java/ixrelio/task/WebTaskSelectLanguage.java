/*
 * Opens the language-selection page in a web view for a given language code. It sends the game
 * code, the screen size in pixels and the version, and it ignores the page's response.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;

public class WebTaskSelectLanguage extends WebViewTask {
    private String langCode;

    public WebTaskSelectLanguage(Activity activity, String langCode) {
        super(activity, "post");
        this.langCode = langCode;
    }

    @Override
    protected String getURL() {
        String url = GtSetting.get(Opt.URL_SELECT_LANGUAGE);
        // This overrides the method chosen in the constructor: URLs containing "shtml" are posted,
        // and others use GET.
        if(url.contains("shtml"))
            this.setMethod("post");
        else
            this.setMethod("get");

        return url;
    }

    @Override
    protected String getParams() {
        GtLog.i("Gtv3", "WebTaskSelectLanguage getParams");
        String gamecode = GtSetting.get(Opt.GAME_CODE);
        // Width and height are the raw pixel dimensions from the activity's display metrics.
        int deviceHeight= activity.getResources().getDisplayMetrics().heightPixels;
        int deviceWidth=activity.getResources().getDisplayMetrics().widthPixels;
        return   "gamecode=" + gamecode +
                "&GameID=" + gamecode +
                "&language=" +     langCode+
                "&platform=" + "Android" +
                "&width="+deviceWidth+
                "&height="+deviceHeight+
                "&version="+String.valueOf(9);
    }

    @Override
    public void onResponse(Bundle data) {

    }
}
