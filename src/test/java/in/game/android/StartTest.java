/*
 * Builds MainActivity under Robolectric with the sample online config and checks what start-up
 * leaves behind: the AdMob banner id from the config, an attached visible banner, a ready
 * interstitial and Chartboost ad, and a scheduled alarm.
 */
package in.game.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.ads.util.AdConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity as the game runs it, with the sample online config of stubs/, its log
 * printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @After
    public void tearDown() {
        // Stops printing the log to System.out once the test ends.
        ShadowLog.stream = null;
    }

    @Test
    public void mainActivityStartsWithTheSampleConfig() {
        ShadowLog.stream = System.out;
        // This is set before the activity is built because the MobclickAgent stub reads the
        // property only when its posted config read runs.
        System.setProperty(MobclickAgent.CONFIG_ADDRESS_PROPERTY, new File("stubs/online-config.json").toURI().toString());
        new File(Environment.getExternalStorageDirectory(), "in.game").mkdirs();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("sample-admob-banner", AdConfig.admobBannerId);
        assertNotNull(AdPlugin.sAdMobBanner.adView.getParent());
        assertEquals(View.VISIBLE, AdPlugin.sAdMobBanner.adView.getVisibility());
        assertTrue(AdPlugin.sAdMobInterstitial.isReady());
        assertTrue(AdPlugin.sChartBoost.isReady());
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The shadow exposes the alarm queue, and getNextScheduledAlarm is null when nothing was
        // scheduled.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
