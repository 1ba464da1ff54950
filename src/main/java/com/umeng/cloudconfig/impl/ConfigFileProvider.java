/*
 * Maps a config's type, id and version to its stored file.
 */
package com.umeng.cloudconfig.impl;

import java.io.File;

/**
 * Where a stored config lies: one folder per config type (1 database, 2 file, 3 unpacked zip).
 */
public interface ConfigFileProvider {
    File configFile(int type, String configId, int version);
}
