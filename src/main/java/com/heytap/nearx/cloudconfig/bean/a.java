package com.heytap.nearx.cloudconfig.bean;

/**
 * One stored config: its id, type and version.
 */
public final class a {
    private final String configId;
    private final int configType;
    private final int version;

    public a(String configId, int configType, int version) {
        this.configId = configId;
        this.configType = configType;
        this.version = version;
    }

    public String a() {
        return configId;
    }

    public int b() {
        return configType;
    }

    public int c() {
        return version;
    }

    @Override
    public String toString() {
        return "ConfigData(configId=" + configId + ", configType=" + configType + ", version=" + version + ")";
    }
}
