// Stand-in for the HTTP SDK's route selection: a holds the routes chosen for one attempt.
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Route;

import java.util.List;

public final class bj {
    private bj() {
    }

    public static final class a {
        private final List<Route> routes;

        public a(List<Route> routes) {
            this.routes = routes;
        }

        public List<Route> c() {
            return routes;
        }
    }
}
