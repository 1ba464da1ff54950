/*
 * Writes a checked config's bytes to the file the store names for its type, id and version, and
 * returns that path; DatabaseCopyTask shares the routine.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Places a checked type 2 config (one file) in the store's file folder.
 */
public final class FileCopyTask {
    private final ConfigFileProvider store;
    private final UnzipResult result;

    public FileCopyTask(ConfigFileProvider store, UnzipResult result, Object marker) {
        this.store = store;
        this.result = result;
    }

    /** Returns the path of the placed file. */
    public String process() throws IOException {
        return copy(store, result, 2);
    }

    static String copy(ConfigFileProvider store, UnzipResult result, int type) throws IOException {
        ConfigData item = result.getConfigItem();
        File target = store.configFile(type, item.getConfigId(), item.getVersion());
        // Whatever is at the target, file or folder, is removed first, since FileOutputStream
        // cannot open a path that is a folder.
        ConfigStore.delete(target);
        // The stream is closed even when write throws. The IOException then reaches the caller,
        // and a partly written file may remain.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(result.getContent());
        }
        return target.getPath();
    }
}
