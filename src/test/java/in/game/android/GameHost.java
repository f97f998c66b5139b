/*
 * Starts MainActivity as the game would, after resetting the static plug-in and analytics state
 * that would otherwise carry over between tests. Configs are written to a temp file as flat JSON,
 * and a system property points the analytics config loader at that file. start writes the first
 * config before the activity is set up, arrive writes a new one and sends a connectivity
 * broadcast, and idle runs the main looper so that the receivers and posted work finish.
 */
package in.game.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.ads.adapter.ChartboostAdapter;
import in.game.plugin.ads.util.AdConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts MainActivity as the game does, on a fresh process state, with an online config of the
 * test's own, and sends later configs through a connectivity change.
 */
final class GameHost {
    private GameHost() {
    }

    /** keyValues: the config's parameters, key then value. */
    static ActivityController<MainActivity> start(String... keyValues) {
        // Nulling the static Chartboost adapter and emptying the analytics config params make each
        // test start like a fresh process.
        ReflectionHelpers.setStaticField(ChartboostAdapter.class, "chartboost", null);
        ReflectionHelpers.setStaticField(MobclickAgent.class, "configParams", new JSONObject());
        // AdsTest expects these defaults to survive a config line that is too short, such as
        // weights {5, 5, 0}.
        AdConfig.weights = new int[] {5, 5, 0};
        AdConfig.bannerEnabled = AdConfig.splashEnabled = false;
        AdConfig.admobBannerId = AdConfig.admobInterstitialId = null;
        AdConfig.chartboostAppId = AdConfig.chartboostAppSignature = null;
        AdPlugin.sCancelInterstitial = false;
        new File(Environment.getExternalStorageDirectory(), "in.game").mkdirs();
        // The config is written before setup, so the create, start and resume that setup performs
        // already see it.
        writeConfig(keyValues);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** A new config arrives, as after the network comes back. */
    static void arrive(Context context, String... keyValues) {
        writeConfig(keyValues);
        // The broadcast has no EXTRA_NO_CONNECTIVITY extra, so it reads as the network being back;
        // idle lets the receiver reload the config.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void writeConfig(String... keyValues) {
        try {
            JSONObject config = new JSONObject();
            // The arguments are read in pairs, as in ("ads", IDS) giving {"ads": IDS}; an odd
            // count throws, and the exception is rethrown as IllegalStateException.
            for (int i = 0; i < keyValues.length; i += 2) {
                config.put(keyValues[i], keyValues[i + 1]);
            }
            File file = File.createTempFile("online-config", ".json");
            file.deleteOnExit();
            try (Writer writer = new FileWriter(file)) {
                writer.write(config.toString());
            }
            // Each call writes a new file and repoints the property at it, so the latest config
            // wins.
            System.setProperty(MobclickAgent.CONFIG_ADDRESS_PROPERTY, file.toURI().toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
