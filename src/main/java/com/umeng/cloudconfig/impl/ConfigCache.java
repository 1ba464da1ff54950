package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigState;
import com.heytap.nearx.cloudconfig.bean.a;
import com.heytap.nearx.cloudconfig.bean.b;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The known config ids of one product and the trace of each config.
 */
public final class ConfigCache implements ConfigStateObserver {
    private final ConfigListener<a> listener;
    private final ConfigStore store;
    private final Logger logger;
    private final Set<String> configIds = new CopyOnWriteArraySet<>();
    private final Map<String, b> traces = new ConcurrentHashMap<>();

    public ConfigCache(ConfigListener<a> listener, ConfigStore store, Logger logger) {
        this.listener = listener;
        this.store = store;
        this.logger = logger;
    }

    public b trace(String configId) {
        return traces.computeIfAbsent(configId, b::new);
    }

    public void addConfigIds(List<String> ids) {
        configIds.addAll(ids);
    }

    public List<String> getConfigIds() {
        return new ArrayList<>(configIds);
    }

    public void addLocalConfigs(List<a> configs) {
        for (a config : configs) {
            configIds.add(config.a());
        }
    }

    /**
     * The stored configs are ready to read.
     */
    public void applyConfigs(List<a> configs) {
        for (a config : configs) {
            configIds.add(config.a());
            trace(config.a()).onConfigReady(config.b(), config.c(), store.configFile(config.b(), config.a(), config.c()).getPath(), ConfigState.EXIST);
        }
    }

    @Override
    public void onConfigUpdated(String configId, int type, int version, String path) {
        configIds.add(configId);
        trace(configId).onConfigReady(type, version, path, ConfigState.SUCCESS);
        listener.onConfigLoaded(new a(configId, type, version));
    }

    @Override
    public void onConfigFailed(int type, String configId, int code, Throwable throwable) {
        logger.warn("ConfigCache", "config " + configId + " failed with code " + code + ": " + throwable);
        trace(configId).onConfigFailed(code + ": " + throwable.getMessage());
        listener.onConfigLoadFailure(throwable);
    }
}
