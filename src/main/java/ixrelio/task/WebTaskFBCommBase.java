/*
 * Base for Facebook community pages opened in a web view. It issues a GET to the community URL
 * with the game code, the option's name, subclass-supplied data and the SDK version. Its
 * FBResultCallback methods do nothing except fail, which removes the task from
 * WebViewTaskContainer by its key and shows an error dialog. Responses from the web view are
 * ignored.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.List;

import ixrelio.GtCallback;
import ixrelio.common.Const;
import ixrelio.common.FBCommOption;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.gtlib.R;
import ixrelio.inf.FBResultCallback;
import ixrelio.ui.UIUtility;

abstract class WebTaskFBCommBase extends WebViewTask implements FBResultCallback {

    private FBCommOption option;

    WebTaskFBCommBase(Activity activity, FBCommOption option) {
        super(activity, "get");
        this.option = option;
    }

    @Override
    protected String getURL() {
        return GtSetting.get(Opt.URL_FB_COMMUNITY);
    }

    @Override
    protected String getParams() {
        String gameCode = GtSetting.get(Opt.GAME_CODE);
        String data = getData();
        // option.name() gives the enum constant's name, e.g. "FANS_COUNT"; the data is appended
        // exactly as getData returns it.
        return "GameID=" + gameCode +
                "&option=" + option.name() +
                "&data=" + data +
                "&version=" + Const.SDK_VERSION;
    }

    @Override
    public void onResponse(Bundle result) {
        // do nothing
    }

    /**
     * Subclasses supply the payload here; it is rebuilt each time getParams runs.
     */
    abstract String getData();

    void forceFail(int failMsgId) {
        // Removes this task's entry from the container before showing the error. The callback's
        // error code is not used, only its message resource.
        WebViewTaskContainer.takeOut(getKey());
        UIUtility.showConfirmDialog(activity, R.string.error_title, failMsgId, null);
    }

    @Override
    public void loginSuccess(AccessToken token) {
        // do nothing
    }

    @Override
    public void shareSuccess() {
        // do nothing
    }

    @Override
    public void inviteSuccess(List<String> ids) {
        // do nothing
    }

    @Override
    public void fail(GtCallback.Error errorCode, int errorMsgResId) {
        forceFail(errorMsgResId);
    }
}
