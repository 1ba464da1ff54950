/*
 * Receives the outcome of each config update: a newer version with its file path, or a failure
 * with its code and cause.
 */
package com.umeng.cloudconfig.impl;

/**
 * Told what the update path did to a config.
 */
public interface ConfigStateObserver {
    /** A newer version of the config lies at path. */
    void onConfigUpdated(String configId, int type, int version, String path);

    void onConfigFailed(int type, String configId, int code, Throwable throwable);
}
