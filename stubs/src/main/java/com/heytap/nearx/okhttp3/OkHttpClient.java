// Stand-in for the HTTP client library's client settings and its Builder (interceptors,
// redirects, SSL redirects, retry on connection failure, connection pool).
package com.heytap.nearx.okhttp3;

import java.util.ArrayList;
import java.util.List;

public final class OkHttpClient {
    private final boolean followRedirects;
    private final boolean followSslRedirects;
    private final boolean retryOnConnectionFailure;
    private final ConnectionPool connectionPool;

    private OkHttpClient(Builder builder) {
        followRedirects = builder.followRedirects;
        followSslRedirects = builder.followSslRedirects;
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
        connectionPool = builder.connectionPool;
    }

    public boolean followRedirects() {
        return followRedirects;
    }

    public boolean followSslRedirects() {
        return followSslRedirects;
    }

    public boolean retryOnConnectionFailure() {
        return retryOnConnectionFailure;
    }

    public ConnectionPool connectionPool() {
        return connectionPool;
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();
        private boolean followRedirects = true;
        private boolean followSslRedirects = true;
        private boolean retryOnConnectionFailure = true;
        private final ConnectionPool connectionPool = new ConnectionPool();

        public List<Interceptor> interceptors() {
            return interceptors;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder followRedirects(boolean follow) {
            followRedirects = follow;
            return this;
        }

        public Builder followSslRedirects(boolean follow) {
            followSslRedirects = follow;
            return this;
        }

        public Builder retryOnConnectionFailure(boolean retry) {
            retryOnConnectionFailure = retry;
            return this;
        }

        /**
         * The built client keeps the redirect, retry and pool settings but not the interceptors,
         * which OkHttp's client copies and exposes.
         */
        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
