/*
 * Runs one helper action picked by the HelpAction in the launching intent's "execute" extra: a
 * runtime permission request, a Facebook login, like view, link share or game request, or a Google
 * purchase launch. Outcomes go to the static permissionCallback or fbResultCallback, which callers
 * set before starting the activity. Every flow that reports a result finishes the activity first
 * and then notifies. Permission flows go from getPermissionStatus to a rationale dialog and the
 * system prompt, or to the app settings screen. Facebook flows store a new CallbackManager in
 * fbCallback, and onActivityResult forwards results to it.
 */
package ixrelio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import ixrelio.GtCallback;
import ixrelio.common.ShareApp;
import ixrelio.common.ShareParam;
import ixrelio.gtlib.R;
import ixrelio.inf.FBResultCallback;
import ixrelio.ui.UIUtility;
import ixrelio.wrapper.GoogleWrapper;

public class HelperActivity extends PreventDisposeActivity {

    /**
     * Request code for the system permission prompt; onRequestPermissionsResult handles only this
     * code itself and passes any other to super.
     */
    static final int REQUEST_CUSTOM_PERMISSIONS = 900;
    /**
     * Request code handed to GoogleWrapper.launchPurchase; the result comes back to
     * onActivityResult under this code.
     */
    static final int REQUEST_GOOGLE_RC = 1;
    /**
     * Request code for the app details settings screen; on return the permission is read again
     * from the system.
     */
    static final int REQUEST_PERMISSION_SETTING = 2;
    /**
     * Values returned by getPermissionStatus and switched on in askPermissions.
     */
    public static final int GRANTED = 0, ASK = 1, NEVER_ASK = 2;
    /**
     * Static, so it is shared by every instance and must be set before the activity starts; it is
     * not cleared after granted or denied is called.
     */
    private static GtCallback.PermissionResult permissionCallback = null;
    /**
     * One-shot slot: each reported Facebook outcome clears it, so only one caller waits at a time.
     */
    private static FBResultCallback fbResultCallback = null;
    /**
     * Holds the permission shown in the settings dialog so onActivityResult can check it again
     * after the user returns.
     */
    private String permissionAsking;
    /**
     * Replaced by each Facebook action; the default branch of onActivityResult forwards results to
     * it.
     */
    private CallbackManager fbCallback;

    public static void setPermissionCallback(GtCallback.PermissionResult callback) {
        permissionCallback = callback;
    }

    /**
     * Refuses a new callback while one is pending. For example, two share calls in a row before
     * any result: the first gets true and the second gets false, and the first callback stays in
     * place.
     */
    public static boolean setFBCallback(FBResultCallback result){
        if(fbResultCallback==null) {
            fbResultCallback = result;
            return true;
        }else
            return false;
    }

    @Override
    protected void onRestart() {
        // Runs the status check each time the activity comes back to the foreground, so a status
        // of -1 makes it back out.
        checkStatus("HelperActivity");
        super.onRestart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When checkStatus returns false the activity has already backed out, so no action runs.
        if(checkStatus("HelperActivity")) {

            Intent intent = getIntent();
            // The launching intent must carry a HelpAction under "execute"; it alone picks the
            // flow.
            HelpAction action = (HelpAction) intent.getSerializableExtra("execute");
            switch (action) {
                case REQUEST_PERMISSION:
                    String permission = intent.getStringExtra("permission");
                    // Defaults to false; it decides whether a permission that can no longer be
                    // asked leads to app settings or to an immediate denial.
                    boolean important = intent.getBooleanExtra("important", false);
                    askPermissions(permission, important);
                    break;

                case FB_LOGIN:
                    String[] scopes = intent.getStringArrayExtra("scope");
                    loginFB(Arrays.asList(scopes));
                    break;

                case FB_LIKE:
                    String fansPageId = intent.getStringExtra("fans_pageId");
                    showLikeView(fansPageId);
                    break;

                case FB_SHARE:
                    // The share link is the URI this ShareParam gives for ShareApp.FaceBooK, built
                    // from the "params" string.
                    ShareParam sp = new ShareParam(intent.getStringExtra("params"));
                    shareOnFB(sp);
                    break;

                case FB_INVITE:
                    inviteOnFB();
                    break;

                case LAUNCH_GOOGLE_PURCHASE:
                    GoogleWrapper.launchPurchase(this, REQUEST_GOOGLE_RC);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CUSTOM_PERMISSIONS:
                // The system can return empty arrays when the request is interrupted; then no
                // callback is fired and the activity stays open.
                if(permissions.length==0||grantResults.length==0){
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }else {
                    // Only the first entry is read, since showPermissionRationale requests exactly
                    // one permission.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]);
                    // A grant stores true, so a permission revoked later is asked again. A stored
                    // false makes getPermissionStatus report NEVER_ASK while the permission is not
                    // held, so the next request goes to app settings or is denied without a prompt.
                    getPreferences(MODE_PRIVATE).edit().putBoolean(permissions[0],
                            showRationale || grantResults[0] == PackageManager.PERMISSION_GRANTED).apply();
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        permissionGranted();
                    } else {
                        permissionDenied();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                // The settings screen gives no grant result of its own, so the permission saved in
                // permissionAsking is checked directly.
                int permissionStatus = ContextCompat.checkSelfPermission(this, permissionAsking);
                if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();
                } else {
                    permissionDenied();
                }
                break;
            case REQUEST_GOOGLE_RC:
                // The activity finishes only when GoogleWrapper.handleActivityResult returns true;
                // otherwise the result goes to super and the activity stays open.
                if(GoogleWrapper.handleActivityResult(requestCode, resultCode, data)){
                    finish();
                }else{
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                // Any other request code is treated as a Facebook SDK result and passed to the
                // CallbackManager made by the latest Facebook action.
                fbCallback.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void askPermissions(String permission, boolean important) {
        // Worked case: the permission is not held and the stored preference is false after a
        // denial without a rationale, so the status is NEVER_ASK; with important true the settings
        // dialog is shown, and with false the callback's denied runs.
        int pStatus = getPermissionStatus(permission);
        switch (pStatus){
            case GRANTED:
                permissionGranted();
                break;
            case ASK:
                showPermissionRationale(permission);
                break;
            case NEVER_ASK:
                if(important){
                    showAppSetting(permission);
                }else{
                    permissionDenied();
                }
                break;

        }
    }

    /**
     * Held gives GRANTED. Not held with no stored value or a stored true gives ASK. Not held with
     * a stored false gives NEVER_ASK. The preference file belongs to this activity and is keyed by
     * the permission name.
     */
    public int getPermissionStatus(String permission) {
        int result;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            result = GRANTED;
        } else {
            boolean canAsk;
            SharedPreferences spRef = getPreferences(MODE_PRIVATE);
            canAsk = spRef.getBoolean(permission, true);
            result = canAsk?ASK:NEVER_ASK;
        }
        return result;
    }

    private void showPermissionRationale(final String permission) {
        final String[] permissions = new String[]{permission};
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The system prompt appears only after the user confirms; its answer comes to
                // onRequestPermissionsResult under REQUEST_CUSTOM_PERMISSIONS.
                ActivityCompat.requestPermissions(HelperActivity.this, permissions, REQUEST_CUSTOM_PERMISSIONS);
            }
        };
        String title = getString(R.string.permission_request_title);
        // The layout is: rationale text, a blank line, the group label in brackets, a blank line,
        // the caller's rationale in parentheses, a new line, then the thanks text.
        String msg = String.format("%s%n%n[ %s ]%n%n(%s)%n%s",
                getString(R.string.permission_rationale_msg),
                getPermissionGroupName(permission),
                permissionCallback.getRationale(),
                getString(R.string.permission_thanks));
        UIUtility.showConfirmDialog(this, title, msg, ok);
    }

    /**
     * Resolves the label of the permission's group; if the permission or its group is not found,
     * an empty label is used, so the dialog text still builds.
     */
    private String getPermissionGroupName(String permission){
        String groupName;
        try {
            PackageManager pm = getPackageManager();
            PermissionInfo info = pm.getPermissionInfo(permission, 0);
            PermissionGroupInfo gInfo = pm.getPermissionGroupInfo(info.group, 0);
            groupName = gInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Gtv3", "getPermissionGroupName: permission(or group) name not found "+permission);
            groupName = "";
        }
        return groupName;
    }

    private void permissionGranted(){
        // Both result paths finish the activity before notifying, so the caller sees the helper
        // already closing.
        finish();
        if(permissionCallback!=null){
            permissionCallback.granted();
        }
    }

    private void permissionDenied(){
        finish();
        if(permissionCallback!=null){
            permissionCallback.denied();
        }
    }

    private void showAppSetting(final String permission) {
        DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's details page in system settings, where the user must grant the
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                intent.putExtra("permission", permission);
                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
            }
        };
        // Saved before the dialog so the check in onActivityResult uses the same permission.
        permissionAsking = permission;
        String title = getString(R.string.permission_request_title);
        // Unlike the rationale dialog, the group label follows the settings text with no
        // separator.
        String msg = String.format("%s%s%n(%s)%s",
                getString(R.string.permission_setting_msg),
                getPermissionGroupName(permission),
                permissionCallback.getRationale(),
                getString(R.string.permission_thanks));
        UIUtility.showConfirmDialog(this, title, msg, ok);
    }

    private void loginFB(List<String> scopes){

        // A new manager per login, registered with the LoginManager singleton, so the login result
        // reaches resultCallback through onActivityResult.
        fbCallback = CallbackManager.Factory.create();
        FacebookCallback<LoginResult> resultCallback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Each branch finishes, reports once and then clears fbResultCallback so that
                // setFBCallback accepts the next caller.
                finish();
                AccessToken token = loginResult.getAccessToken();
                if(fbResultCallback!=null){
                    fbResultCallback.loginSuccess(token);
                    fbResultCallback = null;
                }
            }

            @Override
            public void onCancel() {
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_USER_CANCEL, R.string.login_fail_no_permission);
                    fbResultCallback = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Gtv3", "HelperActivity onError: "+error.getMessage());
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_RETURN_ERROR, R.string.login_fail_fb_error);
                    fbResultCallback = null;
                }
            }
        };
        LoginManager.getInstance().registerCallback(fbCallback, resultCallback);
        // The scopes are the read permissions from the "scope" extra read in onCreate.
        LoginManager.getInstance().logInWithReadPermissions(HelperActivity.this, scopes);
    }

    private void showLikeView(String pageId){
        // The activity stays open showing the like layout; no result callback is registered and
        // fbResultCallback is not used here.
        fbCallback = CallbackManager.Factory.create();
        setContentView(R.layout.fb_like_view);
        LikeView likeView = findViewById(R.id.likeView);
        // The page id is passed as the object id with type OPEN_GRAPH.
        likeView.setObjectIdAndType(pageId, LikeView.ObjectType.OPEN_GRAPH);
    }

    private void shareOnFB(ShareParam sp){
        fbCallback = CallbackManager.Factory.create();
        FacebookCallback<Sharer.Result> resultCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.shareSuccess();
                    fbResultCallback = null;
                }
            }

            @Override
            public void onCancel() {
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_USER_CANCEL, R.string.fb_cancel);
                    fbResultCallback = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Gtv3", "HelperActivity onError: "+error.getMessage());
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_RETURN_ERROR, R.string.fb_return_error);
                    fbResultCallback = null;
                }
            }
        };
        ShareDialog dialog = new ShareDialog(this);
        dialog.registerCallback(fbCallback, resultCallback);
        // When the dialog cannot show link content, the activity finishes and reports
        // FB_RETURN_ERROR with fb_cant_show_dialog in the same way as the other outcomes.
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            Uri contentUri = sp.getURI(ShareApp.FaceBooK);
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(contentUri)
                    .build();
            dialog.show(linkContent);
        }else{
            finish();
            if(fbResultCallback!=null){
                fbResultCallback.fail(GtCallback.Error.FB_RETURN_ERROR, R.string.fb_cant_show_dialog);
                fbResultCallback = null;
            }
        }
    }

    private void inviteOnFB(){
        fbCallback = CallbackManager.Factory.create();
        FacebookCallback<GameRequestDialog.Result> resultCallback = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                finish();
                if(fbResultCallback!=null){
                    // On success the caller receives the recipient list from the game request
                    // result.
                    fbResultCallback.inviteSuccess(result.getRequestRecipients());
                    fbResultCallback = null;
                }
            }

            @Override
            public void onCancel() {
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_USER_CANCEL, R.string.fb_cancel);
                    fbResultCallback = null;
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("Gtv3", "HelperActivity onError: "+error.getMessage());
                finish();
                if(fbResultCallback!=null){
                    fbResultCallback.fail(GtCallback.Error.FB_RETURN_ERROR, R.string.fb_return_error);
                    fbResultCallback = null;
                }
            }
        };
        GameRequestDialog dialog = new GameRequestDialog(this);
        dialog.registerCallback(fbCallback, resultCallback);
        // Same fallback as sharing: if the dialog cannot be shown, the activity finishes and
        // FB_RETURN_ERROR is reported.
        if(GameRequestDialog.canShow()){
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("Come play this level with me")
                    .build();
            dialog.show(content);
        }else{
            finish();
            if(fbResultCallback!=null){
                fbResultCallback.fail(GtCallback.Error.FB_RETURN_ERROR, R.string.fb_cant_show_dialog);
                fbResultCallback = null;
            }
        }
    }

    /**
     * Values travel in the "execute" intent extra as a Serializable and are read back in onCreate.
     */
    public enum HelpAction {
        REQUEST_PERMISSION,
        PERMISSION_LOGIN,
        FB_LOGIN,
        FB_LIKE,
        FB_SHARE,
        FB_INVITE,
        LAUNCH_GOOGLE_PURCHASE
    }
}
