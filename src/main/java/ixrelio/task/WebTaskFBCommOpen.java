/*
 * Opens the Facebook fan community page in a web view with the FANS_COUNT option. The data sent is
 * an AES-encrypted JSON-like string holding the server id, user id, like flag and email. execute
 * first makes sure an email is known: if the stored email is empty, it asks the Graph API for the
 * "email" field using fbToken, stores the answer and only then runs the real web view execute.
 * Every callback outcome continues through passExecute, so the page opens even when no email is
 * found. loginSuccess stores the token and runs execute again.
 */
package ixrelio.task;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.Locale;

import org.json.JSONObject;

import ixrelio.common.AesUtility;
import ixrelio.common.FBCommOption;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.common.UserInfo;
import ixrelio.wrapper.FBWrapper;

public class WebTaskFBCommOpen extends WebTaskFBCommBase {

    private AccessToken fbToken;

    public WebTaskFBCommOpen(Activity activity, int serverId) {
        super(activity, FBCommOption.FANS_COUNT);
        UserInfo.setServerId(serverId);
    }

    @Override
    String getData() {
        int sid = UserInfo.getServerId();
        String uid = UserInfo.getUserId();
        boolean like = FBWrapper.isLikedFans();
        String email = UserInfo.getUserEmail();
        // The keys are unquoted, so this is not strict JSON. For example, sid 3, uid "u1", like
        // true and email "a@b" give {sid:3, uid:"u1", isLike:true, email:"a@b"}. The default
        // locale can change the digits %d produces.
        String data = String.format(Locale.getDefault(),
                "{sid:%d, uid:\"%s\", isLike:%b, email:\"%s\"}", sid, uid, like, email);
        AesUtility aes = new AesUtility(GtSetting.get(Opt.AES_KEY), GtSetting.get(Opt.AES_IV));
        return aes.encrypt(data);
    }

    @Override
    public void loginSuccess(AccessToken token) {
        // After a login through this task, the wrapper's mode is switched to GAME before the page
        // is opened.
        FBWrapper.setLoginMode(FBWrapper.Mode.GAME);
        fbToken = token;
        execute();
    }

    @Override
    public void execute() {
        // getUserEmail must return non-null here; an empty email triggers the Graph lookup first.
        if (UserInfo.getUserEmail().length() == 0) {
            getFBEmail();
        } else {
            passExecute();
        }
    }

    /**
     * Calls WebViewTask.execute directly. The Graph callback uses this instead of execute because
     * the override would check the email again and, if it stayed empty, request it again.
     */
    private void passExecute() {
        super.execute();
    }

    private void getFBEmail() {
        GraphRequest.GraphJSONObjectCallback fbCallback = new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    // A null object means the Graph request gave no data, so the page opens
                    // without an email.
                    if (object == null) {
                        passExecute();
                        return;
                    }
                    // optString gives "" when the field is absent, so the stored email can remain
                    // empty.
                    String email = object.optString("email");
                    UserInfo.setUserEmail(email);
                    GtLog.i("Gtv3", "WebTaskFBCommOpen getFBEmail success");
                    passExecute();
                } catch (Exception e) {
                    passExecute();
                }
            }
        };
        GraphRequest request = GraphRequest.newMeRequest(fbToken, fbCallback);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        // Runs asynchronously; execute returns at once and the page opens from the callback.
        request.executeAsync();
    }

}
