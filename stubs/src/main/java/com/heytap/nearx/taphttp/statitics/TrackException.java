// Stand-in for the HTTP SDK's exception tracking set-up: it keeps the app code it was started for.
package com.heytap.nearx.taphttp.statitics;

import android.content.Context;

public final class TrackException {
    private static volatile String appCode;

    private TrackException() {
    }

    public static void initExceptionProcess(Context context, String code) {
        appCode = code;
    }
}
