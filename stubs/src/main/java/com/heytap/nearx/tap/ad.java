// Stand-in for the HTTP SDK's helper that reads a request's tag settings.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;
import com.umeng.cloudconfig.impl.RequestTagConfig;

public final class ad {
    private ad() {
    }

    public static RequestTagConfig a(Request request) {
        return request.tag(RequestTagConfig.class);
    }
}
