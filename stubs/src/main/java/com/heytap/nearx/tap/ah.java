// Stand-in for the HTTP SDK's retry bookkeeping: the connect retries made for each request.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Request;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public final class ah {
    public static final ah a = new ah();

    private final Map<Request, Integer> counts = Collections.synchronizedMap(new WeakHashMap<>());

    /** Connect retries made so far for the request. */
    public int c(Request request) {
        Integer count = counts.get(request);
        return count == null ? 0 : count;
    }

    public void d(Request request, int count) {
        counts.put(request, count);
    }

    /** Marks the request as being retried; nothing in this project reads the mark. */
    public void d(Request request) {
    }
}
