/*
 * Holds the int state values a ConfigTrace passes to its listeners, plus predicates over a raw
 * value. Each predicate is a plain equality test, so any other value, including an unknown one,
 * gives false.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * States of one config's trace.
 */
public final class ConfigState {
    /** Nothing known about the config yet. */
    public static final int INIT = 0;
    /** A stored or bundled version is ready to read. */
    public static final int EXIST = 1;
    /** A newer version came from the config server and is ready to read. */
    public static final int SUCCESS = 2;
    /** Loading or updating the config failed. */
    public static final int FAILED = -1;

    private ConfigState() {
    }

    public static boolean isExist(int state) {
        return state == EXIST;
    }

    public static boolean isSuccess(int state) {
        return state == SUCCESS;
    }

    public static boolean isFailed(int state) {
        return state == FAILED;
    }
}
