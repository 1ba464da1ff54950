/*
 * Immutable entry of the update check's answer, which ConfigRequester builds from each item's
 * config_code, type, version and url fields. Each field is returned as given by a getter of the
 * same name.
 */
package com.heytap.nearx.cloudconfig.bean;

/**
 * One config that the update check answered with: a newer version and where to download it.
 */
public final class UpdateConfigItem {
    private final String config_code;
    private final Integer type;
    private final Integer version;
    private final String url;

    public UpdateConfigItem(String configCode, Integer type, Integer version, String url) {
        this.config_code = configCode;
        this.type = type;
        this.version = version;
        this.url = url;
    }

    public String getConfig_code() {
        return config_code;
    }

    public Integer getType() {
        return type;
    }

    public Integer getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
