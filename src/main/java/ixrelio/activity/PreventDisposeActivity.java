/*
 * Base activity that shows a placeholder layout and gives subclasses a status check. checkStatus
 * logs the app status and, when AppStatusManager reports -1, backs out and returns false.
 */
package ixrelio.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ixrelio.common.AppStatusManager;
import ixrelio.gtlib.R;

public class PreventDisposeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prevent_dispose);
    }

    protected boolean checkStatus(String checkActivity) {
        Log.d("DevTrace",checkActivity + " checked");
        Log.d("DevTrace","AppStatusManager.getInstance().getAppStatus() : " + AppStatusManager.getInstance().getAppStatus());
        boolean alive = true;
        if(AppStatusManager.getInstance().getAppStatus() == -1){
            Log.d("DevTrace"," reStartApp()");
            // Backing out here lets the caller skip its own work, since false is returned.
            onBackPressed();
            alive = false;
        }
        return alive;
    }


}
