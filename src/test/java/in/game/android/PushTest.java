/*
 * Checks push reminders, which arrive as a "push" config line. A reminder is delivered as
 * notification id 0 once enough days have passed since the last open stored in shared preferences.
 * Otherwise an alarm is scheduled for the remaining time. The tests move the stored last open
 * back, deliver configs through GameHost.arrive, fire alarms by sending their PendingIntent, and
 * read the notification and alarm state from Robolectric's shadows.
 */
package in.game.android;

import static in.game.android.AdsTest.IDS;
import static in.game.android.GameHost.arrive;
import static in.game.android.GameHost.idle;
import static in.game.android.GameHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import in.game.plugin.ads.util.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 9-11: push reminders from the online config, their alarm, and connectivity changes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Test
    public void pushIsDeliveredOnceWhenTheIntervalHasPassed() {
        MainActivity activity = start("ads", IDS).get();
        // Moving the last open three days back makes the line's 2-day third field already passed,
        // so arrival delivers the push at once.
        lastOpenDaysAgo(activity, 3);
        arrive(activity, "push", "0:7:2:Come back");
        Notification notification = notification(activity);
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent of the notification's content PendingIntent shows which activity a tap
        // on it opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // After the notification is cleared, the same line arrives again and produces nothing, so
        // each push is delivered only once.
        notifications(activity).cancelAll();
        arrive(activity, "push", "0:7:2:Come back");
        assertNull(notification(activity));
    }

    @Test
    public void pushWaitsForItsIntervalWithAnAlarm() {
        MainActivity activity = start("ads", IDS).get();
        // The last open is not moved back here, so the push is not due yet and an alarm is set
        // instead.
        arrive(activity, "push", "0:8:2:Come back");
        assertNull(notification(activity));
        long inTwoDays = System.currentTimeMillis() + 2 * AdConfig.DAY_MILLIS;
        // A 60000 ms tolerance absorbs the clock time that passes between scheduling and this
        // check.
        assertEquals(inTwoDays, nextAlarm(activity).getTriggerAtMs(), 60000);
    }

    @Test
    public void updatePushReachesOnlyOlderVersionsAndShortLinesDoNothing() {
        MainActivity activity = start().get();
        lastOpenDaysAgo(activity, 1);
        // A line with only three fields produces neither a notification nor an alarm, as the two
        // asserts after the next arrival confirm.
        arrive(activity, "push", "0:9:0");
        // A type-1 line naming version 1 yields nothing, while the one naming version 2 is
        // delivered.
        arrive(activity, "push", "1:1:0:Update to version 1");
        assertNull(notification(activity));
        assertNull(nextAlarm(activity));
        arrive(activity, "push", "1:2:0:Update to version 2");
        assertNotNull(notification(activity));
    }

    @Test
    public void alarmDeliversOnceTheDaysHavePassedAndWaitsAgainOtherwise() throws Exception {
        MainActivity activity = start().get();
        arrive(activity, "push", "0:5:3:Come back");
        lastOpenDaysAgo(activity, 1);
        // Sending the alarm's PendingIntent directly stands in for the alarm going off.
        nextAlarm(activity).operation.send();
        idle();
        assertNull(notification(activity));
        // With the 3-day field and the last open 1 day back, the expected new alarm is 3 - 1 = 2
        // days out.
        long inTwoDays = System.currentTimeMillis() + 2 * AdConfig.DAY_MILLIS;
        assertEquals(inTwoDays, nextAlarm(activity).getTriggerAtMs(), 60000);
        lastOpenDaysAgo(activity, 3);
        nextAlarm(activity).operation.send();
        idle();
        assertNotNull(notification(activity));
    }

    @Test
    public void malformedStoredPushIsSkipped() {
        MainActivity activity = start().get();
        lastOpenDaysAgo(activity, 3);
        // The stored push JSON lives under the same key as the broadcast action, so this
        // unparsable value is what the receiver reads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(AdConfig.ACTION_IN_GAME_PUSH_ACTION, "{not a push").commit();
        activity.sendBroadcast(new Intent(AdConfig.ACTION_IN_GAME_PUSH_ACTION));
        idle();
        assertNull(notification(activity));
    }

    @Test
    public void networkComingBackReloadsTheConfigAndResumesThePush() {
        MainActivity activity = start("weight", "1:1", "push", "0:4:2:Come back").get();
        lastOpenDaysAgo(activity, 2);
        // The network-back reload applies both the new weights and the push line that was in the
        // first config, whose 2 days have passed.
        arrive(activity, "weight", "3:1");
        assertEquals(3, AdConfig.weights[0]);
        assertNotNull(notification(activity));
    }

    @Test
    public void lostNetworkChangesNothing() {
        MainActivity activity = start("weight", "1:1").get();
        // With EXTRA_NO_CONNECTIVITY set to true, nothing is reloaded, so the weights from start
        // stay in force.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idle();
        assertEquals(1, AdConfig.weights[0]);
    }

    @Test
    public void resumingTheGameClearsThePushNotification() {
        ActivityController<MainActivity> game = start();
        lastOpenDaysAgo(game.get(), 3);
        arrive(game.get(), "push", "0:6:1:Come back");
        assertNotNull(notification(game.get()));
        // A pause followed by a resume removes the delivered reminder.
        game.pause().resume();
        assertNull(notification(game.get()));
    }

    private static void lastOpenDaysAgo(Context context, int days) {
        // The extra 60000 ms ensures that the whole days have fully passed, even though the clock
        // moves on during the test.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(AdConfig.SHARED_PREFENCE_LATEST_OPEN,
                System.currentTimeMillis() - days * AdConfig.DAY_MILLIS - 60000).commit();
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification notification(Context context) {
        return shadowOf(notifications(context)).getNotification(0);
    }

    private static ShadowAlarmManager.ScheduledAlarm nextAlarm(Context context) {
        // This returns null when no alarm is scheduled, which the update-push test relies on.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }
}
