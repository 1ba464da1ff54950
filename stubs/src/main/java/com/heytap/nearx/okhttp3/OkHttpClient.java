// Stand-in for the HTTP client library's client settings and its Builder (interceptors,
// redirects, retry on connection failure, connection pool).
package com.heytap.nearx.okhttp3;

import java.util.ArrayList;
import java.util.List;

public final class OkHttpClient {
    private final boolean followRedirects;
    private final boolean retryOnConnectionFailure;
    private final ConnectionPool connectionPool;

    private OkHttpClient(Builder builder) {
        followRedirects = builder.followRedirects;
        retryOnConnectionFailure = builder.retryOnConnectionFailure;
        connectionPool = builder.connectionPool;
    }

    public boolean followRedirects() {
        return followRedirects;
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

        public Builder retryOnConnectionFailure(boolean retry) {
            retryOnConnectionFailure = retry;
            return this;
        }

        public OkHttpClient build() {
            return new OkHttpClient(this);
        }
    }
}
