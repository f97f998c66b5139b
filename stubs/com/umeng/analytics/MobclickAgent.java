/*
 * Stand-in for Umeng analytics: the service can't be had here (see README, "Stand-ins"). Events
 * and sessions go to the log. In place of Umeng's online config server, updateOnlineConfig reads a
 * JSON object of parameters from the address that the system property umeng.online.config names
 * (a file: URL, or a server on 127.0.0.1), keeps it and hands it to the listener later on the
 * main looper (null when there is none).
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;

public final class MobclickAgent {
    public static final String CONFIG_ADDRESS_PROPERTY = "umeng.online.config";
    private static final String TAG = "MobclickAgent";

    private static JSONObject configParams = new JSONObject();
    private static UmengOnlineConfigureListener configListener;

    public static void onEvent(Context context, String event, Map<String, String> values) {
        // The event is only logged; Umeng's agent sends events to its server.
        Log.i(TAG, "event " + event + " " + values);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session paused");
    }

    public static void onResume(Context context) {
        Log.i(TAG, "session resumed");
    }

    /**
     * This is ignored here, unlike Umeng, where it turns on debug logging.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        configListener = listener;
    }

    public static void updateOnlineConfig(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject data = readConfig(System.getProperty(CONFIG_ADDRESS_PROPERTY));
                if (data != null) {
                    configParams = data;
                }
                if (configListener != null) {
                    configListener.onDataReceived(data);
                }
            }
        });
    }

    /** A kept value, or "" for a key that the config lacks. */
    public static String getConfigParams(Context context, String key) {
        return configParams.optString(key, "");
    }

    private static JSONObject readConfig(String address) {
        if (address == null) {
            return null;
        }
        try (InputStream in = new URL(address).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            Log.w(TAG, "online config not read from " + address + ": " + e);
            return null;
        }
    }
}
