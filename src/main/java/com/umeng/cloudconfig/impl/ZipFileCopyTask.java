/*
 * Unpacks a verified type 3 package into the store's folder for that config id and version,
 * replacing earlier contents, and returns the folder path that UpdateConfigRequest gives the
 * observer.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Places a checked type 3 config (a zip) unpacked into a folder of the store's zip folder.
 */
public final class ZipFileCopyTask {
    private final ConfigFileProvider store;
    private final UnzipResult result;

    public ZipFileCopyTask(ConfigFileProvider store, UnzipResult result, Object marker) {
        this.store = store;
        this.result = result;
    }

    /** Returns the path of the folder. */
    public String process() throws IOException {
        ConfigData item = result.getConfigItem();
        // The store derives the folder from type 3, the config id and the version.
        File target = store.configFile(3, item.getConfigId(), item.getVersion());
        // Clears the target first so files from an earlier unpack of the same id and version
        // cannot linger.
        ConfigStore.delete(target);
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(result.getContent()))) {
            // Entries are read in stream order; each write reads the current entry's bytes from
            // the shared stream.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                File file = new File(target, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are made for each file because a zip need not list its folders before
                // their files.
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(AssetConfigUnzipTask.readAll(zip));
                }
            }
        }
        // Makes the folder even when the zip has no entries, so an empty package still yields a
        // folder path.
        target.mkdirs();
        return target.getPath();
    }
}
