/*
 * Keeps one pending re-engagement notification, stored as PushAction JSON in the default shared
 * preferences, and either shows it or sets an alarm for it. schedule saves the action and a day
 * count, then arms a wake-up alarm that broadcasts to AdPluginReceiver. deliver posts the
 * notification, records its push id, removes the stored action and reports a delivered event.
 * resume rereads the stored action and, from the days since the latest open time, either schedules
 * it again for the remaining days or delivers it now.
 */
package in.game.plugin.ads.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.umeng.analytics.MobclickAgent;

import in.game.plugin.ads.AdPluginReceiver;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

import java.util.HashMap;
import java.util.Map;

public final class PushScheduler
{
    public static void resume(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String s = prefs.getString(AdConfig.ACTION_IN_GAME_PUSH_ACTION, null);
        // No stored action means nothing is pending, either never scheduled or already removed by
        // deliver.
        if(s==null)
        {
            Logger.info(AdConfig.TAG_PUSHER, "no scheduled push now, yippee!");
        }
        else
        {
           
            // A missing open time reads as 0, so the elapsed days come out very large and the push
            // is delivered at once.
            long lastClickTime = prefs.getLong(AdConfig.SHARED_PREFENCE_LATEST_OPEN, 0);
            // The stored interval is the configured number of inactive days, defaulting to 1 day.
            int inactiveDays=prefs.getInt(AdConfig.SHARED_PREFENCE_PUSH_INTERVAL, 1);
            // Integer division rounds down: a last open 2.5 days ago gives 2.
            int daysFromLastOpen =(int)((System.currentTimeMillis()-lastClickTime)/AdConfig.DAY_MILLIS);
            if(daysFromLastOpen<inactiveDays)
            {
                // Example: an interval of 3 with 2 days since opening waits 1 more day.
                int hasToWaitDays = inactiveDays-daysFromLastOpen;
                try
                {
                    schedule(context, new Gson().fromJson(s, PushAction.class), hasToWaitDays);
                    // schedule stored the remaining wait; the configured interval stays.
                    prefs.edit().putInt(AdConfig.SHARED_PREFENCE_PUSH_INTERVAL, inactiveDays).commit();
                }
                catch (JsonSyntaxException e)
                {
                    // a malformed stored push is skipped
                }
                Logger.info(AdConfig.TAG_PUSHER, "schedule again, daysFromLastOpen:"+daysFromLastOpen);
            }else
            {
                try
                {
                    deliver(context, new Gson().fromJson(s, PushAction.class));
                }
                catch (JsonSyntaxException e)
                {
                    // a malformed stored push is skipped
                }
                Logger.info(AdConfig.TAG_PUSHER, "start push, daysFromLastOpen:"+daysFromLastOpen);
            }
        }
    }

    public static void schedule(Context context, PushAction pushAction, int daysLater)
    {
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Overwrites the stored interval with this call's wait.
        prefs.edit().putInt(AdConfig.SHARED_PREFENCE_PUSH_INTERVAL, daysLater).commit();
        String pushActionStr = new Gson().toJson(pushAction);
        Logger.info(AdConfig.TAG_PUSHER, pushActionStr);
        prefs.edit().putString(AdConfig.ACTION_IN_GAME_PUSH_ACTION, pushActionStr).commit();
        Logger.info(AdConfig.TAG_PUSHER, "schedule push" + ":" + daysLater + " days");
        Intent intent = new Intent(context, AdPluginReceiver.class);
        intent.setAction(AdConfig.ACTION_IN_GAME_PUSH_ACTION);
        // The multiplication widens daysLater to long, e.g. 3 days gives 259,200,000 ms after now.
        long t=System.currentTimeMillis() + daysLater * AdConfig.DAY_MILLIS;
        // Request code 0 and the same intent make each call reuse one PendingIntent, so
        // AlarmManager replaces any earlier alarm instead of adding another.
        PendingIntent p= PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmMgr.set(AlarmManager.RTC_WAKEUP,t, p);
    }

    public static boolean deliver(Context context, PushAction pa)
    {
        String activityClazz = pa.activityClass;
        int icon = pa.icon;
        String tickerText = pa.title;
        String contentText = pa.content;
        String pushExtra = pa.pushExtra;
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(context, activityClazz);
        notificationIntent.putExtra("pushExtra", pushExtra);
        NotificationManager notifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        long when = System.currentTimeMillis();
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP finishes
        // activities above an existing instance of the target.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent, so this push's
        // pushExtra replaces an earlier one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
                .setWhen(when).setContentTitle(tickerText).setContentText(contentText)
                .setContentIntent(contentIntent).build();
        // Id 0 means a new push replaces any notification still showing from an earlier one.
        notifyMgr.notify(0, notification);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // AdConfig compares incoming push ids with this value to skip one already delivered.
        prefs.edit().putString(AdConfig.SHAREDPREFENCE_LATEST_PUSH_ID, pa.pushId).commit();
        // Removing the action makes a later resume find nothing pending.
        prefs.edit().remove(AdConfig.ACTION_IN_GAME_PUSH_ACTION).commit();
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", "delivered");
        MobclickAgent.onEvent(context, pa.pushExtra, map);
        Logger.info(AdConfig.TAG_PUSHER, pa.pushExtra + " is delivered");
        // The result is always false and carries no delivery status.
        return false;
    }
}
