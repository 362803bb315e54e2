/*
 * Stand-in for Google Play services' GoogleApiClient (a sign-in service that is not part of this
 * project). The signed-in Play games account is kept in the app's preferences "gms.games" (the
 * real service keeps it outside the app). connect() answers on the main looper: with the account
 * signed in it connects; otherwise it fails, and the failure's resolution is the sign-in screen,
 * started for result. The app connects again once that screen answers RESULT_OK: that connect
 * signs the account in. disconnect() drops the connection and a sign-in in progress.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashSet;
import java.util.Set;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        /**
         * Only onConnected is declared; the real interface also has onConnectionSuspended.
         */
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener listener;
        private final Set<Api> apis = new HashSet<Api>();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
            this.context = context;
            this.callbacks = callbacks;
            this.listener = listener;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private static final String SIGNED_IN = "signed_in";
    private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences account;
    private final Set<Api> apis;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener listener;
    private int state = DISCONNECTED;
    private boolean signingIn;

    private GoogleApiClient(Builder builder) {
        account = builder.context.getSharedPreferences("gms.games", Context.MODE_PRIVATE);
        apis = builder.apis;
        callbacks = builder.callbacks;
        listener = builder.listener;
    }

    public void connect() {
        if (state != DISCONNECTED) {
            return;
        }
        state = CONNECTING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != CONNECTING) {
                    return;
                }
                if (signingIn) {
                    signingIn = false;
                    account.edit().putBoolean(SIGNED_IN, true).apply();
                }
                if (account.getBoolean(SIGNED_IN, false)) {
                    state = CONNECTED;
                    callbacks.onConnected(null);
                } else {
                    state = DISCONNECTED;
                    signingIn = true;
                    listener.onConnectionFailed(new ConnectionResult(new Intent("com.google.android.gms.games.SIGN_IN")));
                }
            }
        });
    }

    public void disconnect() {
        state = DISCONNECTED;
        signingIn = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return state == CONNECTED;
    }

    public boolean isConnecting() {
        return state == CONNECTING;
    }

    /** For Games: the signed-in account's store, once connected with that API. */
    public SharedPreferences getAccount(Api api) {
        if (state != CONNECTED || !apis.contains(api)) {
            throw new IllegalStateException("GoogleApiClient is not connected with this API");
        }
        return account;
    }
}
