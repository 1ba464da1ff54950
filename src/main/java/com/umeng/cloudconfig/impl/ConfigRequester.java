/*
 * Sends one update check and parses its answer. checkUpdate turns each item into a configCode and
 * version pair and wraps these with the product id and the process conditions into a JSON body. It
 * posts the body with the process's update parameters as headers and reads back the product
 * version and the items to download.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * Posts the update check of a product to the config server: its id, the process conditions and
 * each config with its stored version. The answer gives the product version and the newer items.
 */
public final class ConfigRequester {
    private final ConfigPathProvider client;
    private final Logger logger;
    private final String url;
    private final String productId;
    private final ProcessInfo processInfo;

    public ConfigRequester(ConfigPathProvider client, Logger logger, String url, String productId, ProcessInfo processInfo) {
        this.client = client;
        this.logger = logger;
        this.url = url;
        this.productId = productId;
        this.processInfo = processInfo;
    }

    public Pair<Integer, List<UpdateConfigItem>> checkUpdate(List<CheckUpdateConfigItem> items) throws Exception {
        JSONArray configs = new JSONArray();
        for (CheckUpdateConfigItem item : items) {
            // The item's type is not sent.
            configs.put(new JSONObject().put("configCode", item.getConfig_code()).put("version", item.getVersion()));
        }
        String body = new JSONObject().put("productId", productId)
                .put("conditions", new JSONObject(processInfo.conditions())).put("configs", configs).toString();
        logger.debug("Request", "check update " + body);
        JSONObject answer = new JSONObject(client.post(url, processInfo.getUpdateParams(), body));
        // An answer without items yields an empty list, and one without productVersion gives
        // version 0. A missing field inside an item makes getString or getInt throw JSONException.
        JSONArray array = answer.optJSONArray("items");
        List<UpdateConfigItem> updates = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            updates.add(new UpdateConfigItem(item.getString("config_code"), item.getInt("type"), item.getInt("version"), item.getString("url")));
        }
        return new Pair<>(answer.optInt("productVersion"), updates);
    }
}
