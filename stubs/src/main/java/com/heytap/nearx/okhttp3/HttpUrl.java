// Stand-in for the HTTP client library's URL type (only the members this project calls).
package com.heytap.nearx.okhttp3;

import java.net.URI;

public final class HttpUrl {
    private final URI uri;

    private HttpUrl(URI uri) {
        this.uri = uri;
    }

    public static HttpUrl get(String url) {
        // Unlike OkHttp, any URI is accepted, even without scheme or host.
        return new HttpUrl(URI.create(url));
    }

    public String host() {
        return uri.getHost();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
