/*
 * Holds the build attributes of one APK (channel, build number, region, an adg value and custom
 * parameters) and turns them, with a product id, into a BuildKey. The public five-argument
 * constructor replaces arguments with defaults chosen by mask bits. The no-argument constructor
 * sets every mask bit that is read, so channelId and buildNo become "0", region becomes "CN" and
 * customParams becomes a new empty LinkedHashMap. equals and hashCode cover those five fields but
 * not productId.
 */
package com.umeng.cloudconfig.impl;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ApkBuildInfo {
    
    private final String channelId;
    
    private final String buildNo;
    
    private final String region;
    /**
     * Set to 0 by the private constructor, which every constructor goes through; buildKey passes
     * it on as the string "0".
     */
    private final int adg;
    private final Map<String, String> customParams;
    private String productId;

    public ApkBuildInfo() {
        // 31 is binary 11111, so bits 1, 2, 4 and 16 each pick their default; bit 8 is not read.
        this(null, null, null, null, 31);
    }

    private ApkBuildInfo(String channelId, String buildNo, String region, Map<String, String> customParams) {
        this.channelId = channelId;
        this.buildNo = buildNo;
        this.region = region;
        this.adg = 0;
        this.customParams = customParams;
        this.productId = "";
    }

    // Bits of mask select the default for the matching argument.
    public ApkBuildInfo(String channelId, String buildNo, String region, Map customParams, int mask) {
        // Example: mask 5 sets bits 1 and 4, so channelId becomes "0" and region becomes "CN",
        // while buildNo and customParams keep the passed values.
        this((mask & 1) != 0 ? "0" : channelId, (mask & 2) != 0 ? "0" : buildNo, (mask & 4) != 0 ? "CN" : region,
                (mask & 0x10) != 0 ? (Map) new LinkedHashMap() : customParams);
    }

    public final BuildKey buildKey(String productId) {
        return new BuildKey(productId, this.channelId, this.buildNo, this.region, String.valueOf(this.adg), this.customParams);
    }

    public final String getChannelId() {
        return this.channelId;
    }

    public final String getBuildNo() {
        return this.buildNo;
    }

    public final String getRegion() {
        return this.region;
    }

    public final int getRegionApi() {
        return this.adg;
    }

    public final Map<String, String> getCustomParams() {
        return this.customParams;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ApkBuildInfo) {
                ApkBuildInfo apkBuildInfo = (ApkBuildInfo) obj;
                if (Checks.areEqual(this.channelId, apkBuildInfo.channelId) && Checks.areEqual(this.buildNo, apkBuildInfo.buildNo) && Checks.areEqual(this.region, apkBuildInfo.region)
                        && this.adg == apkBuildInfo.adg && Checks.areEqual(this.customParams, apkBuildInfo.customParams)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String str = this.channelId;
        int i = 0;
        // Uses the usual 31-multiplier combination, with null fields counted as 0; i is still 0
        // when it is first added, so the map's hash enters only at the return.
        int i2 = (str != null ? str.hashCode() : 0) * 31;
        str = this.buildNo;
        int i3 = ((str != null ? str.hashCode() : 0) + i2) * 31;
        str = this.region;
        int i4 = str != null ? str.hashCode() : 0;
        int intValue = Integer.valueOf(this.adg).hashCode();
        i4 = (((((i3 + i4) * 31) + intValue) * 31) + i);
        Map map = this.customParams;
        if (map != null) {
            i = map.hashCode();
        }
        return i4 + i;
    }

    @Override
    public final String toString() {
        return "ApkBuildInfo(channelId=" + this.channelId + ", buildNo=" + this.buildNo + ", region=" + this.region + ", adg=" + this.adg + ", customParams=" + this.customParams + ")";
    }
}
