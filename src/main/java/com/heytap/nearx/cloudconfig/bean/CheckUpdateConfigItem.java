/*
 * Immutable value holding one config's id, stored version and optional type, as sent in an update
 * check. ConfigRequester reads only the id and version into the request JSON.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * One config of an update check: its id and the version stored here. The type is null when not
 * known.
 */
public final class CheckUpdateConfigItem {
    private final String config_code;
    private final Integer version;
    private final Integer type;

    public CheckUpdateConfigItem(String configCode, Integer version, Integer type) {
        this.config_code = configCode;
        this.version = version;
        this.type = type;
    }

    // Bits of mask select the default for the matching argument: 1 id "", 2 version 0, 4 type null.
    public CheckUpdateConfigItem(String configCode, Integer version, Integer type, int mask, Object marker) {
        // Example: mask 3 with arguments ("a", 5, 2) gives id "", version 0 and type 2.
        this((mask & 1) != 0 ? "" : configCode, (mask & 2) != 0 ? Integer.valueOf(0) : version, (mask & 4) != 0 ? null : type);
    }

    public String getConfig_code() {
        return config_code;
    }

    public Integer getVersion() {
        return version;
    }

    public Integer getType() {
        return type;
    }
}
