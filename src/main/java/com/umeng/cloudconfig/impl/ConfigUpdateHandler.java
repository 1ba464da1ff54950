/*
 * Drives one round of update checks for a product. Task builds the request from the versions the
 * store holds. checkUpdate sends it and starts one download task per newer config. onConfigUpdated
 * closes the round for a config by reporting its status to the source. The updating map is the
 * state checkUpdate and onConfigUpdated share.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;

/**
 * Runs the update checks of one product: asks the config server, keeps the product version it
 * answers, and downloads each newer config. Once a config is placed, the SDK hears of it through
 * the source's onConfigCheck.
 */
public final class ConfigUpdateHandler {
    private final ConfigStore store;
    private final Logger logger;
    private final ConfigStateObserver observer;
    private final ConfigPathProvider client;
    private final ConfigRequester requester;
    private final String key;
    private final CloudConfigSource source;
    // Items downloading now, by id, until onConfigUpdated reports them.
    private final Map<String, UpdateConfigItem> updating = new ConcurrentHashMap<>();

    public ConfigUpdateHandler(ConfigStore store, Logger logger, ConfigStateObserver observer, ConfigPathProvider client,
            ConfigRequester requester, String key, CloudConfigSource source) {
        this.store = store;
        this.logger = logger;
        this.observer = observer;
        this.client = client;
        this.requester = requester;
        this.key = key;
        this.source = source;
    }

    /**
     * A failed check fails with code -1 each config asked for that has no stored version.
     */
    public void checkUpdate(Context context, List<CheckUpdateConfigItem> items) {
        Pair<Integer, List<UpdateConfigItem>> answer;
        try {
            // Any exception from the request, not only an I/O error, takes the failure path below.
            answer = requester.checkUpdate(items);
        } catch (Exception e) {
            logger.warn("Request", "check update failed: " + e);
            for (CheckUpdateConfigItem item : items) {
                // Only configs with nothing stored are failed, since the others still have a
                // stored version to use; a null type is reported as 0.
                if (item.getVersion() <= 0) observer.onConfigFailed(item.getType() == null ? 0 : item.getType(), item.getConfig_code(), -1, e);
            }
            return;
        }
        // Saved only after a successful answer, so a failed request leaves the last product
        // version in place.
        store.setProductVersion(answer.getFirst());
        for (UpdateConfigItem item : answer.getSecond()) {
            // Put in before the task starts, so an onConfigUpdated that arrives before process
            // returns still finds the item. A later item with the same id replaces the earlier
            // one.
            updating.put(item.getConfig_code(), item);
            if (!source.createUpdateTask(item).process(context, client, item.getUrl(), store, key)) {
                // A task that did not start is removed at once, so no status is reported for it.
                updating.remove(item.getConfig_code());
            }
        }
    }

    public void onConfigUpdated(String configId) {
        // remove makes the report happen once: a second call for the same id, or a call for an id
        // never checked, finds nothing and does nothing.
        UpdateConfigItem item = updating.remove(configId);
        if (item != null) {
            source.reportConfigStatus(configId, item.getType(), item.getVersion());
        }
    }

    /**
     * Checks the given ids, each with its stored version (0 when none is stored).
     */
    public static final class Task implements Runnable {
        private final ConfigUpdateHandler handler;
        private final List<String> ids;
        private final Context context;

        public Task(ConfigUpdateHandler handler, List<String> ids, Context context) {
            this.handler = handler;
            this.ids = ids;
            this.context = context;
        }

        @Override
        public void run() {
            List<CheckUpdateConfigItem> items = new ArrayList<>();
            for (String id : ids) {
                // getVersion gives -1 when nothing is stored, and max raises that to 0; a stored
                // home@5 sends 5.
                items.add(new CheckUpdateConfigItem(id, Math.max(0, ConfigStore.getVersion(handler.store, id)), null, 4, null));
            }
            handler.checkUpdate(context, items);
        }
    }
}
