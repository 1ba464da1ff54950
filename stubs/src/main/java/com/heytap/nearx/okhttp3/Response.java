// Stand-in for the HTTP client library's Response. Kotlin reads both response.code and
// response.code(): a public field and a method of that name.
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Response {
    public final int code;
    private final Request request;
    private final Map<String, String> headers;

    public Response(Request request, int code, Map<String, String> headers) {
        this.request = request;
        this.code = code;
        this.headers = new LinkedHashMap<>(headers);
    }

    public int code() {
        return code;
    }

    public Request request() {
        return request;
    }

    /**
     * Exact-case lookup here; OkHttp ignores case in header names.
     */
    public String header(String name) {
        return headers.get(name);
    }
}
