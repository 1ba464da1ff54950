/*
 * Result of reading a config package, passed from the unzip step to the copy tasks, which take the
 * item and bytes from it.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.ConfigData;

/**
 * A config package read from its zip: the item its info names, the config bytes, and whether
 * the signature holds.
 */
public final class UnzipResult {
    /**
     * UpdateConfigRequest checks this before any copy task runs and refuses the package when it is
     * false.
     */
    private final boolean valid;
    private final ConfigData configItem;
    private final byte[] content;
    /**
     * Has no getter; it appears only through toString, which goes into the refusal message.
     */
    private final String reason;

    public UnzipResult(boolean valid, ConfigData configItem, byte[] content, String reason) {
        this.valid = valid;
        this.configItem = configItem;
        this.content = content;
        this.reason = reason;
    }

    public boolean isValid() {
        return valid;
    }

    public ConfigData getConfigItem() {
        return configItem;
    }

    /**
     * Returns the array itself, not a copy.
     */
    public byte[] getContent() {
        return content;
    }

    @Override
    public String toString() {
        // Content is left out, so printed results carry no package bytes.
        return "UnzipResult(valid=" + valid + ", configItem=" + configItem + ", reason=" + reason + ")";
    }
}
