/*
 * Runs a Google Play Games sign-in screen over a caller activity and keeps one GoogleApiClient
 * shared by every instance. The static start reads a flag from the caller's private preferences.
 * It launches this activity only when the flag is absent or true and the shared client is not
 * connected. onCreate wires the two buttons and calls connect. A successful connection ends the
 * activity. A failure gets one automatic resolution, whose outcome comes back through
 * onActivityResult under RC_SIGN_IN. The close button stores the flag as false, so later start
 * calls return early. stop signs out and disconnects the shared client.
 */
package ixrelio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.Player;

import ixrelio.Gtv3;
import ixrelio.gtlib.R;
import ixrelio.ui.UIUtility;

/**
 * 作用: 提供Google game sign in / sign out 流程
 */
public class GoogleGameActivity extends PreventDisposeActivity
        implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Set by start and used as the context for both the client builder and the preference store,
     * so start must run before this activity is created.
     */
    private static Activity parentActivity = null;
    /**
     * Static, so it outlives each instance of this activity; connect builds it at most once, and
     * start and stop inspect it.
     */
    private static GoogleApiClient apiClient = null;
    /**
     * Request code passed to both startResolutionForResult and getErrorDialog; onActivityResult
     * acts only on this code.
     */
    private static int RC_SIGN_IN = 9001;

    /**
     * Preference key read in start and written in onClick; a missing entry reads as true, so
     * sign-in is attempted until the user closes the screen.
     */
    private static String USE_GOOGLE_PLAY_SIGNIN = "UseGooglePlaySignIn";

    /* TRUE if we are in a "resolve connection failure" attempt. */
    private boolean resolving = false;
    /**
     * Lets the first connection failure of an instance start a resolution without a click; it is
     * cleared on that attempt, so later failures show the sign-in bar instead.
     */
    private boolean autoSignIn = true;
    /* TRUE if the user clicked the "sign in" button. */
    private boolean clickSignIn = false;

    public static void start(Activity activity)
    {
        Log.d("Gtv3", "GoogleGameActivity start");
        parentActivity = activity;
        // getPreferences is scoped to the caller's own class, so the opt-out written by the close
        // button is seen only when the same caller class is passed in.
        SharedPreferences spRef = parentActivity.getPreferences(Activity.MODE_PRIVATE);
        boolean useGoogleSignin = spRef.getBoolean(USE_GOOGLE_PLAY_SIGNIN, true);
        if(! useGoogleSignin)
        {
            Log.d("Gtv3", "GoogleGameActivity start - no use google sign in return.");
        }
        else if(apiClient != null && apiClient.isConnected())
        {
            Log.d("Gtv3", "GoogleGameActivity start - already connect return");
        }
        else
        {
            Log.d("Gtv3", "GoogleGameActivity start - start activity");
            Intent intent = new Intent();
            intent.setClass(parentActivity, GoogleGameActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns without effect when no client exists or it is not connected.
     */
    public static void stop()
    {
        Log.d("Gtv3", "GoogleGameActivity stop");
        if(apiClient != null && apiClient.isConnected())
        {
            Log.d("Gtv3", "GoogleGameActivity logout");
            // Games.signOut needs a connected client, so it runs before disconnect.
            Games.signOut(apiClient);
            apiClient.disconnect();
        }
    }

    protected void onRestart()
    {
        checkStatus("GoogleGameActivity");
        super.onRestart();
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Layout, listeners and the connection attempt are set up only when checkStatus returns
        // true.
        if(checkStatus("GoogleGameActivity"))
        {
            setContentView(R.layout.google_sign);
            // The bar stays hidden while a connection is pending; only onConnectionFailed without
            // a pending request, or showActivityResultError, shows it.
            toggleSignUI(false);
            findViewById(R.id.google_sign_in_button).setOnClickListener(this);
            findViewById(R.id.google_close_button).setOnClickListener(this);
            connect();
        }
    }

    private void connect()
    {
        Log.d("Gtv3", "GoogleGameActivity connect");
        if(apiClient == null)
        {
            // Built against parentActivity rather than this activity, so the shared client is
            // bound to the caller's context.
            apiClient = new GoogleApiClient.Builder(parentActivity)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        }
        // Registered on every connect call and removed in end, so the shared client stops calling
        // back into a finished instance.
        apiClient.registerConnectionCallbacks(this);
        apiClient.registerConnectionFailedListener(this);
        if(apiClient.isConnected())
        {
            toggleSignUI(false);
        }
        else
        {
            Log.d("Gtv3", "GoogleGameActivity apiClient connect");
            toggleSignUI(false);
            apiClient.connect();
        }
    }

    private void end()
    {
        apiClient.unregisterConnectionCallbacks(this);
        apiClient.unregisterConnectionFailedListener(this);
        finish();
    }

    public void onClick(View v)
    {
        if (v.getId() == R.id.google_sign_in_button)
        {
            // Set before connecting, so the next failure starts a resolution instead of only
            // showing the bar again.
            clickSignIn = true;
            connect();
        }
        else if (v.getId() == R.id.google_close_button)
        {
            SharedPreferences spRef = parentActivity.getPreferences(Activity.MODE_PRIVATE);
            // Stores the opt-out in the caller's preferences before finishing.
            spRef.edit().putBoolean(USE_GOOGLE_PLAY_SIGNIN, false).apply();
            end();
        }
    }

    @SuppressWarnings("ResourceType")
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        Log.d("Gtv3", "GoogleGameActivity onConnected");
        // getCurrentPlayer can return null, which falls back to the unknown-player string.
        Player p = Games.Players.getCurrentPlayer(apiClient);
        String displayName;
        if (p == null)
        {
            Log.w("Gtv3", "GoogleConnCallback getCurrentPlayer() is NULL!");
            displayName = getString(R.string.unknown_player);
        }
        else
        {
            displayName = p.getDisplayName();
        }
        Toast.makeText(this,displayName+getString(R.string.welcome_back),Toast.LENGTH_SHORT).show();
        toggleSignUI(false);
        // A successful connection always closes this screen and returns to the caller.
        end();
    }

    @Override
    public void onConnectionSuspended(int cause)
    {
        Log.d("Gtv3", "onConnectionSuspended(): attempting to connect");
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult)
    {
        // Trace: on the first failure resolving is false and autoSignIn is true, so both request
        // flags clear and a resolution starts. Failures that arrive while it is open are ignored.
        // A later failure with no click shows the bar.
        if (resolving == false)
        {
            if (clickSignIn == true || autoSignIn == true)
            {
                autoSignIn = false;
                clickSignIn = false;
                resolving = true;
                if (resolveConnectionFailure(connectionResult) == false)
                {
                    // No resolution activity was started, so no result will come back to clear the
                    // flag.
                    resolving = false;
                }
            }
            else
            {
                toggleSignUI(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RC_SIGN_IN)
        {
            resolving = false;
            // After the user resolves the problem, connecting again leads either to onConnected or
            // to another failure.
            if(resultCode == Activity.RESULT_OK)
                apiClient.connect();
            else
                showActivityResultError(this, requestCode, resultCode);
        }
    }

    // Returns true only if a resolution activity was started.
    private boolean resolveConnectionFailure(ConnectionResult result)
    {
        boolean started = false;
        if (result.hasResolution())
        {
            try
            {
                result.startResolutionForResult(this, RC_SIGN_IN);
                started = true;
            }
            catch (IntentSender.SendIntentException e)
            {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                apiClient.connect();
            }
        }
        else
        {
            // not resolvable... so show an error message
            int errorCode = result.getErrorCode();
            // getErrorDialog returns null for codes it cannot handle; the fallback alert is shown
            // on Gtv3.getMainActivity rather than this activity.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, this, RC_SIGN_IN);
            if (dialog != null)
            {
                dialog.show();
            }
            else
            {
                UIUtility.showAlert(Gtv3.getMainActivity(), R.string.signin_other_error);
            }
        }
        return started;
    }
    
    /**
     * Only logs the Games result code, then clears resolving and shows the bar so the user can
     * retry with the sign-in button.
     */
    public void showActivityResultError(Activity activity, int requestCode, int actResp)
    {
        if (activity == null)
        {
            Log.e("Gtv3", "GoogleGameActivity showActivityResultError No Activity. Can't show failure dialog!");
            end();
        }
        else
        {
            switch (actResp)
            {
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                Log.e("Gtv3", "GoogleGameActivity showActivityResultError Code[RESULT_APP_MISCONFIGURED]");
                break;
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                Log.e("Gtv3", "GoogleGameActivity showActivityResultError Code[RESULT_SIGN_IN_FAILED]");
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                Log.e("Gtv3", "GoogleGameActivity showActivityResultError Code[RESULT_LICENSE_FAILED]");
                break;
            default:
                // No meaningful Activity response code, so log the Google
                // Play services availability code
                final int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
                Log.e("Gtv3", "GoogleGameActivity showActivityResultError Code["+errorCode+"]");
                break;
            }
            resolving = false;
            toggleSignUI(true);
        }
    }

    /**
     * Needs the layout from onCreate in place, since it looks up sign_in_bar directly.
     */
    private void toggleSignUI(boolean signIn)
    {
        if(signIn)
            findViewById(R.id.sign_in_bar).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.sign_in_bar).setVisibility(View.GONE);
    }
}
