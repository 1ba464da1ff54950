// Stand-in for the HTTP client library's Address: the origin server a connection is made for.
package com.heytap.nearx.okhttp3;

public final class Address {
    private final HttpUrl url;

    public Address(HttpUrl url) {
        this.url = url;
    }

    public HttpUrl url() {
        return url;
    }
}
