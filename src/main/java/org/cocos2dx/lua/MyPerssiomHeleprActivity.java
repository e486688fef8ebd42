/*
 * Asks for write access to external storage, first telling the user it is needed to unpack game
 * resources. On creation it registers itself with MyExitApp and, if access is missing, shows a
 * dialog that can't be cancelled. Its button either requests the permission or, once a saved
 * preference marks the prompt as no longer available, opens the app's system settings page. A
 * grant at any step finishes the activity. A first denial explains again and asks once more; a
 * second denial exits the app if the system would still prompt, and otherwise saves that
 * preference and sends the user to settings, where returning without access offers exit or
 * settings again.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;

import ixrelio.gtlib.R;

public class MyPerssiomHeleprActivity extends AppCompatActivity {

    /**
     * Request codes: MySTORAGE tags the permission request, MY_REQUEST_PERMISSION_SETTING the
     * return from the settings page.
     */
    private static final int MySTORAGE = 998;
    static final int MY_REQUEST_PERMISSION_SETTING = 2;
    /**
     * 0 before the first denial, 1 once the user has agreed to be asked again; static, so it
     * survives a new instance of this activity within the process and nothing here resets it.
     */
    private static int myCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with MyExitApp, whose exit() the cancel buttons below call.
        MyExitApp.getInstance().addActivity(this);
        // When access is already held no dialog appears; before Marshmallow isGranted is always
        // true.
        if (!isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // The theme wrapper styles the dialog with a theme from the library's resources
            // instead of the activity's own.
            Context ctx = new ContextThemeWrapper(this, R.style.com_facebook_activity_theme);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

            builder.setTitle("INFO")
                    .setMessage("我們將會向您請求儲存權限用於解壓遊戲資源")
                    .setCancelable(false);
            builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                    SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                    // Activity-scoped preference that defaults to true; it turns false only after
                    // a denial where the system will no longer prompt, and from then on settings
                    // open instead of the request.
                    boolean canAsk = preferences.getBoolean("woshiquanxian", true);
                    if (canAsk) {
                        ActivityCompat.requestPermissions(MyPerssiomHeleprActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MySTORAGE);
                    } else {
                        showAppSetting();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    private boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * @return {true} if android version is below Marshmallow or Marshmallow and
     * permission is granted.
     */
    public boolean isGranted(String permission) {
        // Permissions are granted at install before Marshmallow, so only newer versions check at
        // runtime.
        return !isMarshmallow() || isGranted_(permission);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean isGranted_(String permission) {
        int checkSelfPermission = ActivityCompat.checkSelfPermission(this, permission);
        return checkSelfPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void showAppSetting() {
        //拒绝且勾选了never的话，进行提示用户，到设置中开启
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Started for a result so onActivityResult can check the permission again when the user
        // comes back.
        startActivityForResult(intent, MY_REQUEST_PERMISSION_SETTING);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case MY_REQUEST_PERMISSION_SETTING:
                //更新权限
                if (isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Access granted in settings ends this activity.
                    finish();
                } else {
                    // Confirm reopens settings and cancel exits, so this repeats until the user
                    // grants access or quits.
                    Context ctx = new ContextThemeWrapper(this, R.style.com_facebook_activity_theme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    builder.setTitle("INFO")
                            .setMessage("若無法獲取儲存權限，遊戲將無法正常運作，請您允許，謝謝配合");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MyExitApp.getInstance().exit();
                        }
                    });
                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showAppSetting();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case MySTORAGE:
                // Only one permission is requested, so index 0 holds its result. An interrupted
                // request gives empty arrays and no answer.
                if (grantResults.length == 0) break;
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else if (myCount == 0){
                    Context ctx = new ContextThemeWrapper(this, R.style.com_facebook_activity_theme);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

                    builder.setTitle("INFO")
                            .setMessage("若無法獲取儲存權限，遊戲將無法正常運作，請您允許，謝謝配合");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MyExitApp.getInstance().exit();
                        }
                    });
                    builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Set before the new request so its answer lands in the second-denial
                            // branch.
                            myCount = 1;
                            ActivityCompat.requestPermissions(MyPerssiomHeleprActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MySTORAGE);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } else if (myCount == 1) {
                    // True means the user denied without choosing "don't ask again". After a
                    // denial, false means the system will no longer show the prompt.
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(MyPerssiomHeleprActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // The system would still prompt, but the app exits instead of asking a third
                    // time.
                    if (showRationale) {
                        Log.e("woshi","woshi 111111111true");
                        MyExitApp.getInstance().exit();
                    } else {
                        // Saved as false so the next onCreate dialog goes straight to settings.
                        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
                        preferences.edit()
                                .putBoolean("woshiquanxian", false)
                                .apply();
                        Log.e("woshi","woshi 111111111false");
                        showAppSetting();
                    }
                }
                break;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
