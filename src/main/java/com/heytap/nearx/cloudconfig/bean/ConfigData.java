/*
 * Immutable record of a config's id, type and version. ConfigCache builds file paths from it when
 * applying stored configs and hands a new one to its listener after each update.
 * AssetConfigUnzipTask fills one from a package's info entry.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * One stored config: its id, type and version.
 */
public final class ConfigData {
    private final String configId;
    private final int configType;
    private final int version;

    public ConfigData(String configId, int configType, int version) {
        this.configId = configId;
        this.configType = configType;
        this.version = version;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "ConfigData(configId=" + configId + ", configType=" + configType + ", version=" + version + ")";
    }
}
