/*
 * Writes a checked database config into place through the shared copy routine; only the type
 * differs from a plain file copy.
 */
package com.umeng.cloudconfig.impl;

import java.io.IOException;

/**
 * Places a checked type 1 config (a SQLite database file) in the store's database folder.
 */
public final class DatabaseCopyTask {
    private final ConfigFileProvider store;
    private final UnzipResult result;

    public DatabaseCopyTask(ConfigFileProvider store, UnzipResult result, Object marker) {
        this.store = store;
        this.result = result;
    }

    /** Returns the path of the placed database file. */
    public String process() throws IOException {
        // Type 1 makes a ConfigStore pick its database folder.
        return FileCopyTask.copy(store, result, 1);
    }
}
