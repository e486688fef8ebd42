// Stand-in for Google Play Games services (play-services-games, not served by any registry here).
// API is a real Api built on the served play-services-base classes: its client binds the games
// service action "com.google.android.gms.games.service.START", which nothing here answers, so a
// GoogleApiClient using it never connects (without Play services, connect() reports a connection
// failure). signOut and getCurrentPlayer therefore have no service to talk to: signOut does
// nothing and getCurrentPlayer returns null.
package com.google.android.gms.games;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class Games {
    private static final String TAG = "Games";
    private static final int GAMES_SERVICE_ID = 1;

    static final class GamesClient extends GmsClient<IInterface> {
        GamesClient(Context context, Looper looper, ClientSettings settings,
                    GoogleApiClient.ConnectionCallbacks callbacks,
                    GoogleApiClient.OnConnectionFailedListener listener) {
            super(context, looper, GAMES_SERVICE_ID, settings, callbacks, listener);
        }

        @Override
        protected String getStartServiceAction() {
            return "com.google.android.gms.games.service.START";
        }

        @Override
        protected String getServiceDescriptor() {
            return "com.google.android.gms.games.internal.IGamesService";
        }

        @Override
        protected IInterface createServiceInterface(final IBinder binder) {
            return new IInterface() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }

    private static final Api.ClientKey<GamesClient> CLIENT_KEY = new Api.ClientKey<>();

    private static final Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.AbstractClientBuilder<GamesClient, Api.ApiOptions.NoOptions>() {
                @Override
                public GamesClient buildClient(Context context, Looper looper, ClientSettings settings,
                                               Api.ApiOptions.NoOptions options,
                                               GoogleApiClient.ConnectionCallbacks callbacks,
                                               GoogleApiClient.OnConnectionFailedListener listener) {
                    return new GamesClient(context, looper, settings, callbacks, listener);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Games.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    public static void signOut(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            return;
        }
        Log.w(TAG, "signOut: no games service in this stand-in, nothing to sign out");
    }

    public static final class Players {
        private Players() {
        }

        public static Player getCurrentPlayer(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            Log.w(TAG, "getCurrentPlayer: no games service in this stand-in");
            return null;
        }
    }
}
