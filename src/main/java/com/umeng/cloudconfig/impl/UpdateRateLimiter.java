/*
 * Process-wide limiter letting one update check per config id through in each window, keeping each
 * id's last let-through time in a map guarded by the singleton's lock.
 */
package com.umeng.cloudconfig.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds back repeated update checks of one config id.
 */
public final class UpdateRateLimiter {
    /** A config id is checked at most once in this many milliseconds. */
    static final long WINDOW = 60000;

    private UpdateRateLimiter() {
    }

    public static final class Limiter {
        private static final Limiter INSTANCE = new Limiter();
        /**
         * Plain HashMap; every access goes through the synchronized isLimited.
         */
        private final Map<String, Long> lastChecks = new HashMap<>();

        public static Limiter getInstance() {
            return INSTANCE;
        }

        /**
         * True while the id's window is open; otherwise the call opens a new window and is let
         * through.
         */
        public synchronized boolean isLimited(String configId) {
            long now = System.currentTimeMillis();
            Long last = lastChecks.get(configId);
            // Example: checks at 0 and 30000 ms; the second is limited, one at 60000 passes and
            // restarts the window there. A limited call leaves the stored time unchanged.
            if (last != null && now - last < WINDOW) {
                return true;
            }
            lastChecks.put(configId, now);
            return false;
        }
    }
}
