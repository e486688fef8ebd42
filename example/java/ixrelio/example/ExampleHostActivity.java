package ixrelio.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import ixrelio.GtCallback;
import ixrelio.Gtv3;

/**
 * The game's part, and no more: starts the SDK, forwards the lifecycle and starts the login.
 * The keys are the game's own; the platform server stand-in holds the same ones
 * (stubs/platform-data.json).
 */
public class ExampleHostActivity extends Activity {

    static final String AES_KEY = "ExGameAesKey0016";
    static final String AES_IV = "ExGameAesIv00016";
    static final String MD5_KEY = "exgame-md5-key-2026";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gtv3.initialize(this, AES_KEY, AES_IV, MD5_KEY);
        Gtv3.startLogin(new GtCallback.LoginEnd() {
            @Override
            public void success(String userId, String token) {
                Log.i("ExampleHost", "login success: user " + userId + ", token " + token);
            }

            @Override
            public void error(GtCallback.Error err) {
                Log.i("ExampleHost", "login error: " + err);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Gtv3.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Gtv3.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Gtv3.onAppResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Gtv3.onAppPause(this);
    }
}
