// Stand-in for Google Play services' GoogleApiClient: connect() reports onConnected to the callbacks on the main
// thread; the client then counts as connected to every API it was built with, until disconnect().
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<Runnable> releases = new ArrayList<>();
    private boolean connecting, connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        apis = builder.apis;
        callbacks = builder.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        if (connecting || connected) return;
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) return; // disconnected before the connection came up
            connecting = false;
            connected = true;
            // onConnectionSuspended is never called here, unlike the library.
            for (ConnectionCallbacks c : callbacks) c.onConnected(null);
        });
    }

    /** Ends the connection and what was asked through it (location updates); the callbacks hear nothing more. */
    public void disconnect() {
        connecting = false;
        connected = false;
        for (Runnable release : releases) release.run();
        releases.clear();
    }

    /** For the stand-in APIs: what to end when this client disconnects. */
    public void onDisconnect(Runnable release) {
        releases.add(release);
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** Nothing here asks for consent, so scopes are accepted and not kept. */
        public Builder addScope(Scope scope) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** A connection never fails here, so the listener is not kept. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
