// Stand-in for the HTTP SDK's statistics helper: it keeps its settings and preferences.
package com.heytap.nearx.taphttp.statitics;

import android.content.SharedPreferences;

import com.heytap.nearx.okhttp.extension.HeyConfig;
import com.heytap.nearx.taphttp.core.HeyCenter;

public final class HttpStatHelper {
    public static final String APP_CODE = "20214";

    private final HeyCenter heyCenter;
    private final HeyConfig.StatConfig statConfig;
    private final SharedPreferences prefs;

    public HttpStatHelper(HeyCenter heyCenter, HeyConfig.StatConfig statConfig, SharedPreferences prefs) {
        this.heyCenter = heyCenter;
        this.statConfig = statConfig;
        this.prefs = prefs;
    }

}
