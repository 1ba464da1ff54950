/*
 * Keeps downloaded configs on disk and the result of the last update check. configFile names where
 * a config of a given type, id and version lives. mergeLocalConfigs and getVersion read those
 * names back through parse, so the "id@version" name is the only record of what is stored.
 * productVersion and setProductVersion share two preference keys. A stored product version counts
 * only while the app version and conditions match the ones it was saved with.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stored configs of one product under the app's files folder, named "id@version" in the folder of
 * their type, and the product version of the last update check in SharedPreferences.
 */
public final class ConfigStore implements ConfigFileProvider {
    /**
     * One folder per type: index 0 holds type 1, index 1 type 2 and index 2 type 3; dir falls back
     * to index 1 for any other type.
     */
    private static final String[] DIRS = {"database", "file", "zip"};

    private final File root;
    private final SharedPreferences prefs;
    // The product version holds only for the app version and conditions it was checked with.
    private final String checkKey;
    private final Logger logger;

    public ConfigStore(Context context, String productId, String appVersion, String conditions, Logger logger, ModuleHook moduleHook) {
        this.root = new File(context.getFilesDir(), "cloudconfig/" + productId);
        this.prefs = context.getSharedPreferences("cloudconfig_" + productId, Context.MODE_PRIVATE);
        // Example: app version "2.1" with conditions "a" gives "2.1a"; a later run with "2.2" no
        // longer matches, so productVersion reads 0 again.
        this.checkKey = appVersion + conditions;
        this.logger = logger;
    }

    public int productVersion() {
        // Returns 0 both when no check was saved and when the saved key belongs to another app
        // version or other conditions.
        return checkKey.equals(prefs.getString("checkKey", null)) ? prefs.getInt("productVersion", 0) : 0;
    }

    public void setProductVersion(int version) {
        // Key and version go in one edit, so productVersion never pairs a new key with an old
        // version; apply writes to disk in the background.
        prefs.edit().putString("checkKey", checkKey).putInt("productVersion", version).apply();
    }

    /** No interval is stored for a product; 0 leaves the update windows of CloudConfig alone. */
    public int getUpdateInterval() {
        return 0;
    }

    @Override
    public File configFile(int type, String configId, int version) {
        // Example: type 2, id "home" and version 7 give file/home@7 under the product folder.
        return new File(dir(type), configId + "@" + version);
    }

    private File dir(int type) {
        // Type 3 maps to "zip"; 0, negative values and values above 3 land in "file".
        File dir = new File(root, DIRS[type >= 1 && type <= 3 ? type - 1 : 1]);
        // Created on each call so callers can list or write without checking first; a failed
        // mkdirs is not reported.
        dir.mkdirs();
        return dir;
    }

    /**
     * Keeps the newest stored version of each id, deletes the older ones and returns the kept.
     */
    public List<ConfigData> mergeLocalConfigs() {
        // One entry per id across all three type folders, so an id stored under two types also
        // keeps only one file.
        Map<String, ConfigData> newest = new HashMap<>();
        for (int type = 1; type <= 3; type++) {
            File[] files = dir(type).listFiles();
            for (File file : files == null ? new File[0] : files) {
                ConfigData item = parse(type, file.getName());
                if (item == null) {
                    continue;
                }
                ConfigData kept = newest.get(item.getConfigId());
                ConfigData dropped = item;
                // Only a strictly greater version wins, so on equal versions the entry already
                // kept stays and the later file is deleted. Example: a@3 then a@5 keeps a@5 and
                // deletes a@3; a@5 then a@3 deletes a@3 directly.
                if (kept == null || kept.getVersion() < item.getVersion()) {
                    newest.put(item.getConfigId(), item);
                    dropped = kept;
                }
                // dropped is null only when the id is seen for the first time.
                if (dropped != null) {
                    logger.debug("ConfigStore", "delete old config " + dropped);
                    delete(configFile(dropped.getConfigType(), dropped.getConfigId(), dropped.getVersion()));
                }
            }
        }
        return new ArrayList<>(newest.values());
    }

    /**
     * The newest stored version of configId, or -1 when none is stored.
     */
    public static int getVersion(ConfigStore store, String configId) {
        // Starts at -1, so an id with no stored file, or only unparsable names, answers -1.
        int version = -1;
        for (int type = 1; type <= 3; type++) {
            String[] names = store.dir(type).list();
            for (String name : names == null ? new String[0] : names) {
                ConfigData item = parse(type, name);
                if (item != null && item.getConfigId().equals(configId)) {
                    version = Math.max(version, item.getVersion());
                }
            }
        }
        return version;
    }

    private static ConfigData parse(int type, String name) {
        // The split is at the last '@', so "a@b@7" gives id "a@b" and version 7.
        int at = name.lastIndexOf('@');
        try {
            // at > 0 refuses an empty id such as "@7". A missing or non-numeric version such as
            // "a@" or "a@x" throws and gives null, so such files are skipped and mergeLocalConfigs
            // never deletes them.
            return at > 0 ? new ConfigData(name.substring(0, at), type, Integer.parseInt(name.substring(at + 1))) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Children go first because a folder is removed only once it is empty. listFiles is null for a
     * plain file or a missing path, which ends the recursion. Failures are ignored.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
