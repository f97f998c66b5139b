/*
 * Stand-in for Play services' client: the sign-in service can't be had here (see README,
 * "Stand-ins"). The device account counts as signed in, so connecting succeeds wherever Play
 * services are installed. Callbacks come later on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public final class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final ConnectionCallbacks callbacks;
        private final OnConnectionFailedListener failedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            this.context = context;
            this.callbacks = callbacks;
            this.failedListener = failedListener;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder settings;
    private boolean connected;

    private GoogleApiClient(Builder settings) {
        this.settings = settings;
    }

    /**
     * This succeeds without any sign-in; the library can fail with a resolution that asks the user
     * to sign in.
     */
    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(settings.context);
                if (code == ConnectionResult.SUCCESS) {
                    connected = true;
                    settings.callbacks.onConnected(null);
                } else {
                    settings.failedListener.onConnectionFailed(new ConnectionResult(code, null));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** Play services' calls need a connected client, as the real ones do. */
    public void checkConnected() {
        if (!connected) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }
}
