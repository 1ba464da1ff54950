/*
 * Runs one config update end to end: process downloads the package, unzips and verifies it, picks
 * a copy task by the package's own config type, and tells the observer the placed path. Success
 * and failure both go to the log callback, and the finally block always reports a config_update
 * event through the source. The event carries the request conditions plus config code, requested
 * version and app code, with result set to success or the exception text. Instances come only from
 * Builder.create, since the constructor is private.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads one newer config package, checks its signature, places it by type and tells the
 * observer.
 */
public final class UpdateConfigRequest {
    private final int appCode;
    private final String configCode;
    private final int type;
    private final int version;
    private final Map<String, String> conditions;
    private final Map<String, String> params;
    private final ConfigRequestSource source;
    private final ConfigStateObserver observer;
    /**
     * Raw Callback that takes the log line; only invoke is used.
     */
    private final Callback<String, ?> logFn;

    private UpdateConfigRequest(int appCode, String configCode, int type, int version, Map<String, String> conditions,
            Map<String, String> params, ConfigRequestSource source, ConfigStateObserver observer, Callback<String, ?> logFn) {
        this.appCode = appCode;
        this.configCode = configCode;
        this.type = type;
        this.version = version;
        this.conditions = conditions;
        this.params = params;
        this.source = source;
        this.observer = observer;
        this.logFn = logFn;
    }

    public static final class Builder {
        private Builder() {
        }

        /**
         * Version arrives as Integer and is unboxed into the int field, so a null version throws
         * NullPointerException here.
         */
        public static UpdateConfigRequest create(int appCode, String configCode, int type, Integer version, Map<String, String> conditions,
                Map<String, String> params, ConfigRequestSource source, ConfigStateObserver observer, Callback logFn) {
            return new UpdateConfigRequest(appCode, configCode, type, version, conditions, params, source, observer, logFn);
        }
    }

    /**
     * Returns whether the config was placed. A failure is told to the observer with code -2.
     */
    public boolean process(Context context, ConfigPathProvider client, String url, ConfigStore store, String key) {
        // Copies the conditions so the event's extra keys never touch the request's own map.
        Map<String, String> event = new HashMap<>(conditions);
        event.put("config_code", configCode);
        event.put("version", String.valueOf(version));
        event.put("app_code", String.valueOf(appCode));
        try {
            // The request params go to the get as its headers.
            byte[] bytes = client.get(url, params);
            UnzipResult result = new AssetConfigUnzipTask(store, new ByteArrayInputStream(bytes), key, null).process();
            // An invalid package becomes an exception so it takes the same failure path: log,
            // observer with -2, event result.
            if (!result.isValid()) {
                throw new SecurityException("config " + configCode + " refused: " + result);
            }
            // The type comes from the package's own item, not the requested type field, e.g. a
            // request for type 2 whose package says 3 is unpacked as a folder.
            int placedType = result.getConfigItem().getConfigType();
            // 1 goes to the database copy, 3 to zip unpacking, and every other type to the plain
            // file copy.
            String path = placedType == 1 ? new DatabaseCopyTask(store, result, null).process()
                    : placedType == 3 ? new ZipFileCopyTask(store, result, null).process()
                    : new FileCopyTask(store, result, null).process();
            logFn.invoke("config " + configCode + " placed at " + path);
            // Reports the package's version, which may differ from the version this request was
            // built with.
            observer.onConfigUpdated(configCode, placedType, result.getConfigItem().getVersion(), path);
            event.put("result", "success");
            return true;
        } catch (Exception e) {
            logFn.invoke("config " + configCode + " update failed: " + e);
            observer.onConfigFailed(type, configCode, -2, e);
            event.put("result", String.valueOf(e));
            return false;
        } finally {
            // Runs after either return, so every attempt reports one event.
            source.reportEvent(context, "cloudconfig", "config_update", event);
        }
    }
}
