/*
 * Logs in through Facebook in two stages. loginSuccess stores the access token and calls execute,
 * which first asks the Graph API for the user's id and email. Once fbUid is set, it runs the
 * inherited web request with those values as parameters. The Graph callback calls execute again,
 * so the guard in execute decides which stage runs, and any Graph failure ends in forceFail.
 */
package ixrelio.task;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ixrelio.GtCallback;
import ixrelio.common.GtLog;
import ixrelio.common.GtSetting;
import ixrelio.common.Opt;
import ixrelio.gtlib.R;
import ixrelio.inf.FBResultCallback;
import ixrelio.wrapper.FBWrapper;

public class WebTaskFBLogin extends WebTaskLoginBase implements FBResultCallback {

	private AccessToken fbToken;
	private String fbUid = "";
	private String email = "";
	
	public WebTaskFBLogin(Activity activity) {
		super(activity, "get");
	}

	@Override
	protected String getURL() {
		return GtSetting.get(Opt.URL_FACEBOOK_LOGIN);
	}

	@Override
	protected String getParams() {
		String gameCode = GtSetting.get(Opt.GAME_CODE);
		
		// Only the email is URI-encoded; the game code and Facebook id are appended as they are.
		return "GameID=" + gameCode + "&fb_id=" + fbUid + "&email=" + Uri.encode(email);
	}

    @Override
	public void loginSuccess(AccessToken token) {
		FBWrapper.setLoginMode(FBWrapper.Mode.PLATFORM);
		
		fbToken = token;
		execute();
	}
	
    @Override
	public void fail(GtCallback.Error error, int msgId) {
    	forceFail(error, msgId);
    }
    
	@Override
	public void execute(){
		// Without a token execute does nothing, so calling it before loginSuccess has no effect.
		if(fbToken != null){
			if(fbUid.length() == 0){
				getFBUserId();
			}else{
				super.execute();
			}
		}
	}

	private void getFBUserId(){
		GraphRequest.GraphJSONObjectCallback fbCallback = new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				try {
					if(object == null){
						forceFail(GtCallback.Error.GET_FB_UID_FAIL, R.string.login_fail_fb_error);
					}else{
						// getString throws JSONException when id is absent, which lands in the
						// catch. The email uses optString, so a missing email becomes an empty
						// string rather than a failure.
						fbUid = object.getString("id");
						email = object.optString("email");
						GtLog.d("Gtv3", "WebTaskFBLogin get fb uid : " + fbUid);
						WebTaskFBLogin.this.execute();
					}
				} catch (JSONException e) {
					forceFail(GtCallback.Error.GET_FB_UID_FAIL, R.string.login_fail_fb_error);
				}
			}
		};
		
		GraphRequest request = GraphRequest.newMeRequest(fbToken, fbCallback);
		
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,link,email");
		request.setParameters(parameters);
		
		request.executeAsync();
		
	}

	@Override
	public void shareSuccess() {
	}

	@Override
	public void inviteSuccess(List<String> inviteList) {
	}
}
