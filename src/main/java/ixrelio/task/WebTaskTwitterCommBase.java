/*
 * Base class for community web views opened at the configured URL_FB_COMMUNITY address with a
 * TwitterCommOption; subclasses supply the data parameter through getData. It is also an
 * FBResultCallback that handles only failures. A failure removes this task from
 * WebViewTaskContainer and shows a localised error dialog, while the success callbacks and web
 * responses do nothing.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.List;

import ixrelio.GtCallback;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.common.TextId;
import ixrelio.common.TwitterCommOption;
import ixrelio.inf.FBResultCallback;
import ixrelio.ui.UIUtility;
import ixrelio.wrapper.LocaleHelper;

abstract class WebTaskTwitterCommBase extends WebViewTask implements FBResultCallback {

    private TwitterCommOption option;

    WebTaskTwitterCommBase( Activity activity, TwitterCommOption option) {
        super(activity, "get");
        this.option = option;
    }

    @Override
    protected String getURL() {
        String url = GtSetting.get(Opt.URL_FB_COMMUNITY);
        // The GET set by the constructor is replaced here by POST when the URL contains "shtml".
        if(url.contains("shtml"))
            this.setMethod("post");
        else
            this.setMethod("get");

        return url;
    }

    @Override
    protected String getParams() {
        GtLog.i("Gtv3", "WebTaskFBCommBase getParams");
        String gamecode = GtSetting.get(Opt.GAME_CODE);

        // The subclass's data is appended as it stands, after the enum constant name of option.
        String data = getData();

        String request_locale = LocaleHelper.getWebLocale();
        String version = 9+"";

        return "GameID=" + gamecode +
                "&option=" + option.name() +
                "&platform=" + "Android" +
                "&request_locale=" +request_locale +
                "&version=" + version +
                "&data=" + data;
    }

    @Override
    public void onResponse(Bundle data) {}

    void forceFail(String message) {
        // The task is taken out of the container before the dialog is shown, so it is no longer
        // tracked once it has failed.
        WebViewTaskContainer.takeOut(getKey());
        UIUtility.showConfirmDali18n(activity, TextId.error_title, message, null);
    }

    @Override
    public void fail(GtCallback.Error errorCode, String message) {
        forceFail(message);
    }

    @Override
    public void loginSuccess(AccessToken token) {}

    @Override
    public void inviteSuccess(List<String> invitedIDs) {}

    @Override
    public void shareSuccess() {}

    abstract String getData();

}
