// Stand-in for the HTTP client library's Request (url, headers, typed tags) and its Builder.
// Kotlin reads both request.url and request.url(): a public field and a method of that name.
package com.heytap.nearx.okhttp3;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Request {
    public final HttpUrl url;
    private final Map<String, String> headers;
    private final Map<Class<?>, Object> tags;

    private Request(Builder builder) {
        url = builder.url;
        headers = new LinkedHashMap<>(builder.headers);
        tags = new LinkedHashMap<>(builder.tags);
    }

    public HttpUrl url() {
        return url;
    }

    /**
     * Exact-case lookup here; OkHttp ignores case in header names.
     */
    public String header(String name) {
        return headers.get(name);
    }

    public <T> T tag(Class<T> type) {
        return type.cast(tags.get(type));
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.url = url;
        builder.headers.putAll(headers);
        builder.tags.putAll(tags);
        return builder;
    }

    public static final class Builder {
        private HttpUrl url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<Class<?>, Object> tags = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = HttpUrl.get(url);
            return this;
        }

        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public <T> Builder tag(Class<? super T> type, T tag) {
            tags.put(type, tag);
            return this;
        }

        /**
         * Unlike OkHttp, which throws IllegalStateException when no url was set, this builds a
         * request whose url is null.
         */
        public Request build() {
            return new Request(this);
        }
    }
}
