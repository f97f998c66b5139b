/*
 * Writes plugin logs to Android's log under the one app tag, prefixing each message with the
 * caller's tag; the static enabled flag turns all three levels off at once.
 */
package in.game.plugin.ads.util;

import android.util.Log;

public abstract class Logger
{
    public static boolean enabled = true;

    static public void debug(String tag,String info)
    {
        if (enabled)
            Log.d(AdConfig.APP_NAME_TAG,tag+": "+info);
    }

    static public void info(String tag,String info)
    {
        if(enabled)
            Log.i(AdConfig.APP_NAME_TAG, tag+": "+info);
    }

    static public void error(String tag,String info)
    {
        if(enabled)
            Log.e(AdConfig.APP_NAME_TAG, tag+": "+info);
    }
}
