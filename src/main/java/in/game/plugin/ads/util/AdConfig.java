/*
 * Holds the plugin's shared constants and the ad settings read from Umeng online parameters, and
 * turns a received push parameter into a scheduled or immediate notification. init can apply the
 * cached parameters at once, then requests fresh ones; on arrival it reloads the ad settings and
 * handles the push parameter. loadConfig sets the banner and splash switches, the weights and the
 * AdMob and Chartboost ids, then, given an Activity, asks the three ad objects held by AdPlugin to
 * create themselves on the UI thread. The adapters and PushScheduler read these static fields, so
 * their values depend on when a load last ran.
 */
package in.game.plugin.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.ads.push.PushAction;
import in.game.plugin.ads.push.PushScheduler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AdConfig
{
    public static final String TAG_ADMOB_INTERSTITIAL   = "AdMobInterstitialAdapter";
    public static final String TAG_ADMOB                = "AdMobBannerAdapter";
    public static final String APP_NAME_TAG             = "go.play";
    public static final String TAG_PUSHER               = "Pusher";
    public static final String ACTION_IN_GAME_PUSH_ACTION           = "in.game.PUSH_ACTION";
    public static final String SHAREDPREFENCE_LATEST_PUSH_ID        = "last.push.id";
    public static final String SHARED_PREFENCE_LATEST_OPEN          = "latest.open";
    public static final long   DAY_MILLIS                           = 86400000L;
    public static final String SHARED_PREFENCE_PUSH_INTERVAL        = "push.interval";
    public static final String TAG_UMENG_UTILS                      = "UmengUtils";
    /**
     * Per-vendor weights; InterstitialAdapter reads index 0 to decide whether to preload, and
     * loadWeights replaces the whole array when the weight parameter has at least two parts.
     */
    public static int[] weights = new int[] { 5, 5, 0 };
    
    public static boolean bannerEnabled     = false;
    public static boolean splashEnabled     = false; 
    /**
     * These ids stay null until loadConfig parses the ads parameter, and the adapters build
     * nothing while their id is null.
     */
    public static String admobBannerId      = null;
    public static String admobInterstitialId= null;
    public static String chartboostAppId       = null;
    public static String chartboostAppSignature= null;

    public static void init(final Context context,boolean loadConfig)
    {
        // Applies whatever parameters are already cached, before the online update returns.
        if(loadConfig)
            loadConfig(context);
        MobclickAgent.updateOnlineConfig(context);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener()
        {
            @Override
            public void onDataReceived(JSONObject data) 
            {
                Logger.info(TAG_UMENG_UTILS, "umeng onlineConfig onDataReceived event triggered:" + data);
                // A null payload leaves all settings and any pending push unchanged.
                if(data!=null)
                {
                    Logger.info(TAG_UMENG_UTILS, data.toString());
                    loadConfig(context);
                    // push config format: type:pushId:inactiveDays:message
                    String s = MobclickAgent.getConfigParams(context, "push");
                    Logger.info(TAG_UMENG_UTILS, "push config:" + s);
                    // Example: "2:17:3:Come back" gives type 2, push id 17, 3 inactive days and
                    // the message; a message containing ':' is cut at its first colon.
                    String[] strs = s.split(":");
                    if(strs.length>=4)
                    {
                        Logger.info(TAG_UMENG_UTILS, "valid push content:" + strs[0]);
                        String type = strs[0];
                        String pushVersion = strs[1];
                        int intervalDays = Integer.parseInt(strs[2]);
                        String pushText = strs[3];
                        // This event name travels in the PushAction, and PushScheduler.deliver
                        // reuses it for the delivered event.
                        String pushExtra = "push_" + pushVersion;
                        Logger.info(TAG_UMENG_UTILS, "valid push content, type:" + type + "; push id:" + pushVersion + ";inactive interval:"+intervalDays+";msg:"+pushText);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("status", "received");
                        MobclickAgent.onEvent(context, pushExtra, map);
                        Logger.info(TAG_UMENG_UTILS, pushExtra + " is received");
                        try
                        {
                            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_META_DATA);
                            int currentVersion =info.versionCode; 
                            String appName = info.applicationInfo.loadLabel(context.getPackageManager()).toString();
                            int icon = info.applicationInfo.icon;
                            boolean deliverPush=true;
                            // Type 1 marks an update push meant only for older builds; every other
                            // type passes this check.
                            if("1".equals(type))
                            {
                                Logger.info(TAG_UMENG_UTILS, "it's a version update push! current ver:" + currentVersion+"; update version:"+pushVersion);
                                // Only the last four digits of versionCode are compared:
                                // versionCode 10023 gives 23, so push id 25 is delivered and push
                                // id 23 is not.
                                if((info.versionCode%10000)<Integer.parseInt(pushVersion))
                                {
                                    deliverPush = true;
                                }else
                                {
                                    deliverPush = false;
                                }
                            }
                            if(deliverPush)
                            {
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                                String latestPushId = prefs.getString(AdConfig.SHAREDPREFENCE_LATEST_PUSH_ID, "");
                                // A push id that PushScheduler.deliver already recorded is
                                // dropped, so each id notifies at most once while that record
                                // stays.
                                if (latestPushId.equals(pushVersion))
                                {
                                    Logger.info(TAG_UMENG_UTILS, "push is already deliverd,bye! push id:" + pushVersion);
                                }
                                else
                                {
                                    // The app label becomes the title, and tapping the
                                    // notification opens the game's MainActivity.
                                    PushAction pa = new PushAction(pushVersion, icon, appName, pushText, pushExtra,
                                            "in.game.android.MainActivity");
                                    long lastClickTime = prefs.getLong(AdConfig.SHARED_PREFENCE_LATEST_OPEN, 0);
                                    // More than intervalDays since the last open delivers now;
                                    // otherwise the push waits the full interval from now, not the
                                    // remainder, e.g. interval 3 with 2 idle days schedules 3 days
                                    // ahead.
                                    if ((System.currentTimeMillis() - lastClickTime) > (AdConfig.DAY_MILLIS * intervalDays))
                                    {
                                        PushScheduler.deliver(context, pa);
                                        Logger.info(TAG_UMENG_UTILS, "push will deliver now!");
                                    } else
                                    {
                                        PushScheduler.schedule(context, pa, intervalDays);
                                    }
                                    
                                }
                            }
                     
                        }catch(PackageManager.NameNotFoundException ne)
                        {
                            Logger.error(TAG_UMENG_UTILS, ne.getMessage());
                        }
                    }
                }
            }
        });
    }
    
    private static void loadConfig(final Context context)
    {
        String s = MobclickAgent.getConfigParams(context, "banner");
        // Any value other than "0", including null, switches the banner on; splash follows the
        // same rule.
        bannerEnabled = !"0".equals(s);
        Logger.info(TAG_UMENG_UTILS, "banner switch:" + bannerEnabled);
        
        s = MobclickAgent.getConfigParams(context, "splash");
        splashEnabled = !"0".equals(s);
        Logger.info(TAG_UMENG_UTILS, "splash switch:" + splashEnabled);
        
        loadWeights(context);
       
        // ads config format: admobBanner,admobInterstitial[:chartboostAppId,chartboostAppSignature]
        s = MobclickAgent.getConfigParams(context, "ads");
        Logger.info(TAG_UMENG_UTILS, "interstitial vender ids:" + s);
        // Example: "bannerId,interstitialId:appId,signature" fills all four ids, while
        // "bannerId,interstitialId" leaves the Chartboost ids as they were.
        String[] strs = s.split(":");
        if(strs.length<=0)
        {
            Logger.error(TAG_UMENG_UTILS, "ad vender min length is 1 and curent length:" + strs.length);
        }
        else
        {
            String id = strs[0];
            String[] ids = id.split(",");
            // With fewer than two AdMob ids none are replaced, but the ad objects below are still
            // asked to create themselves.
            if(ids.length<2)
            {
                Logger.error(TAG_UMENG_UTILS, "admob id leng is wrong,curent length:" + ids.length);
            }else
            {
                admobBannerId = ids[0].trim();
                admobInterstitialId = ids[1].trim();
                if(strs.length>1)
                {
                    String chartboostIds = strs[1];
                    ids = chartboostIds.split(",");
                    // The Chartboost pair must have exactly two ids, or the earlier ones are kept.
                    if (ids.length != 2)
                    {
                        Logger.error(TAG_UMENG_UTILS, "ad vender's id leng is wrong,curent length:" + ids.length);
                    }
                    else
                    {
                        chartboostAppId = ids[0].trim();
                        chartboostAppSignature = ids[1].trim();
                    }
                }
            }
            // Ad views must be built on the UI thread, so a non-Activity context creates no ads
            // here.
            if(context instanceof Activity)
            {
               Activity activity = (Activity)context;
                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // createBanner and createInterstitial return early when already built or
                        // when their id is null, so repeated loads build nothing twice.
                        AdPlugin.sAdMobBanner.createBanner();
                        AdPlugin.sAdMobInterstitial.createInterstitial();
                        AdPlugin.sChartBoost.createInterstitial();
                    }
                });
            }
      
        }

    }

    private static void loadWeights(Context context)
    {
        String weightStr = MobclickAgent.getConfigParams(context, "weight");
        Logger.info(TAG_UMENG_UTILS, "interstitial vender weight:" + weightStr);
        
        // Example: "5:x:-2" yields {5, 0, 0}, since unparsable and negative parts become 0; a
        // single value keeps the previous weights.
        String[] strs = weightStr.split(":");
        if(strs.length>=2)
        {
            // The array length follows the parameter, so it may differ from the three default
            // entries.
            weights = new int[strs.length];
            for(int i=0;i<strs.length;i++)
            {
                try
                {
                    weights[i] = Integer.parseInt(strs[i]);
                }catch(NumberFormatException ne)
                {
                    weights[i] = 0;
                }
                if(weights[i]<0)
                    weights[i] = 0;
            }
            // Before Android 2.2 the second weight is forced to 0; the length check above
            // guarantees index 1 exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
                weights[1] = 0;
        }
        

    }
}
