package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.a;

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

    /**
     * Writes the config bytes beside their place first, so a reader never sees half a file.
     */
    static String copy(ConfigFileProvider store, UnzipResult result, int type) throws IOException {
        a item = result.getConfigItem();
        File target = store.configFile(type, item.a(), item.c());
        File temp = new File(target.getPath() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(result.getContent());
        }
        ConfigStore.delete(target);
        if (!temp.renameTo(target)) {
            throw new IOException("cannot place " + target);
        }
        return target.getPath();
    }
}
