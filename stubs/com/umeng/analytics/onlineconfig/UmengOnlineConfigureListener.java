/*
 * Stand-in for Umeng's online config listener: the analytics service can't be had here (see
 * README, "Stand-ins").
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
