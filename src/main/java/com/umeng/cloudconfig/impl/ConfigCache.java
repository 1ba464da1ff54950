/*
 * Keeps one ConfigTrace per config id, created on first request, plus the set of ids the product
 * knows. Stored configs enter with state EXIST through applyConfigs. Updates and failures arrive
 * through the ConfigStateObserver callbacks, which set the trace's state and then tell the
 * listener. Both collections are concurrent, so several threads may add ids and traces.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigState;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;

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
    private final ConfigListener<ConfigData> listener;
    private final ConfigStore store;
    private final Logger logger;
    private final Set<String> configIds = new CopyOnWriteArraySet<>();
    private final Map<String, ConfigTrace> traces = new ConcurrentHashMap<>();

    public ConfigCache(ConfigListener<ConfigData> listener, ConfigStore store, Logger logger) {
        this.listener = listener;
        this.store = store;
        this.logger = logger;
    }

    public ConfigTrace trace(String configId) {
        // computeIfAbsent gives every caller for one id the same trace, so listeners and observers
        // registered on it see all later changes.
        return traces.computeIfAbsent(configId, ConfigTrace::new);
    }

    public void addConfigIds(List<String> ids) {
        configIds.addAll(ids);
    }

    public List<String> getConfigIds() {
        return new ArrayList<>(configIds);
    }

    /**
     * Only records the ids; unlike applyConfigs, it leaves the traces untouched, so these configs
     * stay in state INIT.
     */
    public void addLocalConfigs(List<ConfigData> configs) {
        for (ConfigData config : configs) {
            configIds.add(config.getConfigId());
        }
    }

    /**
     * The stored configs are ready to read.
     */
    public void applyConfigs(List<ConfigData> configs) {
        for (ConfigData config : configs) {
            configIds.add(config.getConfigId());
            // The path is asked of the store by type, id and version. Unlike onConfigUpdated, this
            // neither sets SUCCESS nor calls the listener.
            trace(config.getConfigId()).onConfigReady(config.getConfigType(), config.getVersion(), store.configFile(config.getConfigType(), config.getConfigId(), config.getVersion()).getPath(), ConfigState.EXIST);
        }
    }

    @Override
    public void onConfigUpdated(String configId, int type, int version, String path) {
        configIds.add(configId);
        trace(configId).onConfigReady(type, version, path, ConfigState.SUCCESS);
        listener.onConfigLoaded(new ConfigData(configId, type, version));
    }

    @Override
    public void onConfigFailed(int type, String configId, int code, Throwable throwable) {
        logger.warn("ConfigCache", "config " + configId + " failed with code " + code + ": " + throwable);
        trace(configId).onConfigFailed(code + ": " + throwable.getMessage());
        listener.onConfigLoadFailure(throwable);
    }
}
