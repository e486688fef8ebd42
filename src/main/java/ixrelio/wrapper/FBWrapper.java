/*
 * Static front for the Facebook SDK that covers login, fan-page, share and invite actions, with
 * all state held in static fields for the life of the process. init must run first: it stores the
 * promotion info whose game app id and fan-page id the other methods read, initializes the SDK and
 * activates app-event logging. Logins switch the SDK between a platform app id and the game app
 * id, logging out first because a token belongs to one app. Share, invite and interactive login
 * run in HelperActivity, which accepts one pending callback at a time.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import ixrelio.activity.GtWebView;
import ixrelio.activity.HelperActivity;
import ixrelio.common.AndroidUtility;
import ixrelio.inf.FBResultCallback;
import ixrelio.protocol.PromoteInfoFacebook;
import ixrelio.task.WebTaskFBLogin;

public class FBWrapper {
   
  /**
   * This enum is used to indicate the current login mode.
   */
  public enum Mode {
    NONE, PLATFORM, GAME
  }
  /**
   * Platform login asks only for profile and email; the game login also requests user_friends.
   */
  private static final String[] PLATFORM_SCOPE = { "public_profile", "email" };
  private static final String[] GAME_SCOPE = { "public_profile", "email", "user_friends" };
  private static PromoteInfoFacebook promoteInfoFB;
   
  private static Mode loginMode = Mode.NONE; // Assume the user is not in any platform
  private static boolean isLikedFans = false;
  
  public static void setLoginMode(Mode loginMode) {
    FBWrapper.loginMode = loginMode;
  }
  
  /**
   * Once set, the like flag stays true until the process ends; nothing here resets it.
   */
  public static void setIsLikedFans() {
    isLikedFans = true;
  }
  public static boolean isLikedFans() {
    return isLikedFans;
  }
  
  private static boolean isLoggedIn() {
    AccessToken accessToken = AccessToken.getCurrentAccessToken();
    return (accessToken != null);
  }
  /**
   * Logs out any current token before pointing the SDK back at the game app id, so the next game
   * login starts without a token. This needs init to have stored promoteInfoFB.
   */
  public static void switch2Game(Activity act) {
    if (isLoggedIn()) {
      LoginManager.getInstance().logOut();
    }
    FacebookSdk.setApplicationId(promoteInfoFB.AppID);
    AppEventsLogger.activateApp(act.getApplication(), promoteInfoFB.AppID);
  }
  
  public static void init(final Activity activity, PromoteInfoFacebook pInfoFB, boolean openLoggin) {
    promoteInfoFB = pInfoFB;
    
    // Important to init the SDK in this way
    FacebookSdk.sdkInitialize(activity);
    
    // Verbose SDK logging of requests and app events is enabled only when the caller asks for it.
    if (openLoggin) {
      FacebookSdk.setIsDebugEnabled(true);
      FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
      FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
    }
    
    // Important to connect the App with the FB
    FacebookSdk.setApplicationId(pInfoFB.AppID);
    AppEventsLogger.activateApp(activity.getApplication(), pInfoFB.AppID);
  }

  public static void login2Platform(Activity activity, String platformAppId) {
    Log.i("Gtv3", "FBWrapper login2Platform");
    // WebTaskFBLogin serves as the login callback here, so a platform token goes to it rather than
    // to a caller-supplied callback.
    WebTaskFBLogin task = new WebTaskFBLogin(activity);
    loginFB(activity, platformAppId, task, PLATFORM_SCOPE);
  }

  public static void login2Game(final Activity activity, FBResultCallback callback) {
    Log.i("Gtv3", "FBWrapper login2Game");
    loginFB(activity, promoteInfoFB.AppID, callback, GAME_SCOPE);
  }

  public static void likeFanPage(Activity activity) {
    Log.i("Gtv3", "FBWrapper likeFanPage");
    if (!AndroidUtility.isFBAppEnabled(activity)) {
      String facebookUrl = "https://www.facebook.com/" + promoteInfoFB.FansID; 
      String params = "";
      GtWebView.newPage(activity, "", "get", facebookUrl, params);
    } else {
      Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
      String facebookUrl = "fb://page/"  + promoteInfoFB.FansID;
      facebookIntent.setData(Uri.parse(facebookUrl));
      activity.startActivity(facebookIntent); 
    }
  }

  public static void postShare(Activity activity, String param, FBResultCallback callback) {
    Log.i("Gtv3", "FBWrapper postShare");
    // for helper activity
    if (HelperActivity.setFBCallback(callback)) {
      Intent intent = new Intent();
      intent.setClass(activity, HelperActivity.class);
      intent.putExtra("execute", HelperActivity.HelpAction.FB_SHARE);
      intent.putExtra("params", param);
      activity.startActivity(intent);
    } else { 
      Log.i("Gtv3", "postShare: error FB is doing other action");
    }
  }

  public static void inviteFriend(Activity activity, FBResultCallback callback) {
    Log.i("Gtv3", "FBWrapper inviteFriend");
    if (HelperActivity.setFBCallback(callback)) {
      Intent intent = new Intent();
      intent.setClass(activity, HelperActivity.class);
      intent.putExtra("execute", HelperActivity.HelpAction.FB_INVITE);
      activity.startActivity(intent);
    } else {
      Log.i("Gtv3", "inviteFriend: error FB is doing other action");
    }
  }
  
  // Switches the SDK to the given app id if needed, then reuses the current token or starts the login flow
  private static void loginFB(Activity activity, String appId, FBResultCallback callback, String[] scopes) {
    // Without init there is no game info, so the call returns without invoking the callback.
    if (promoteInfoFB == null) {
      Log.d("Gtv3 Error", "FBWrapper Login with no Init");
      return;
    }
    // Example: after a platform login with id A, a game login with id B logs out A's token, sets B
    // and reactivates events. A second call with B skips this block and reuses the token.
    if (!TextUtils.equals(FacebookSdk.getApplicationId(), appId)) {
      if (isLoggedIn()) {
        LoginManager.getInstance().logOut();
      }
      FacebookSdk.setApplicationId(appId);
      AppEventsLogger.activateApp(activity.getApplication(), appId);
    }
    AccessToken token = AccessToken.getCurrentAccessToken();
    
    // An existing token completes the login synchronously, before this method returns. Only when
    // there is none does HelperActivity run the interactive flow with the requested scopes.
    if (token != null) {
      callback.loginSuccess(token);
    } else {
      if (HelperActivity.setFBCallback(callback)) {
        Intent intent = new Intent();
        intent.setClass(activity, HelperActivity.class);
        intent.putExtra("execute", HelperActivity.HelpAction.FB_LOGIN);
        intent.putExtra("scope", scopes);
        activity.startActivity(intent);
      } else {
        Log.i("Gtv3", "loginFB: error FB is doing other action");
      }
    }
  }
  
}
