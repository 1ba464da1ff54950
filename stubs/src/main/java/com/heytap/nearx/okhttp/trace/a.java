// Stand-in for the app trace interceptor: it records each call's host, answer code and time.
package com.heytap.nearx.okhttp.trace;

import com.heytap.nearx.okhttp3.Interceptor;
import com.heytap.nearx.okhttp3.Response;
import com.umeng.cloudconfig.impl.Logger;
import com.umeng.cloudconfig.impl.TraceWrapperHolder;

import java.io.IOException;

public final class a implements Interceptor {
    private final Logger logger;
    private final TraceWrapperHolder tracker;

    public a(Logger logger, TraceWrapperHolder tracker) {
        this.logger = logger;
        this.tracker = tracker;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        long start = System.currentTimeMillis();
        Response response = chain.proceed(chain.request());
        tracker.record(chain.request().url().host(), response.code(), System.currentTimeMillis() - start);
        logger.verbose("Trace", "traced " + chain.request().url());
        return response;
    }
}
