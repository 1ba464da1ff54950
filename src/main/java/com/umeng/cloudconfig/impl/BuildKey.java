/*
 * Immutable key that identifies a config build by product id, channel, build number, region, adg
 * and custom parameters. All six fields take part in equals and hashCode, so two keys match only
 * when each pair is equal under Checks.areEqual.
 */
package com.umeng.cloudconfig.impl;

import java.util.Map;

public final class BuildKey {

    private final String productId;
    
    private final String channelId;
    
    private final String buildNo;
    
    private final String region;
    
    private final String adg;
    
    private final Map<String, String> customParams;

    /**
     * Each argument goes through Checks.checkParameter with its own name before any field is
     * assigned. The map is kept by reference, so later changes to it change this key's hash.
     */
    public BuildKey(String productId, String channelId, String buildNo, String region, String adg, Map<String, String> map) {
        Checks.checkParameter(productId, "productId");
        Checks.checkParameter(channelId, "channelId");
        Checks.checkParameter(buildNo, "buildNo");
        Checks.checkParameter(region, "region");
        Checks.checkParameter(adg, "adg");
        Checks.checkParameter(map, "customParams");
        this.productId = productId;
        this.channelId = channelId;
        this.buildNo = buildNo;
        this.region = region;
        this.adg = adg;
        this.customParams = map;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BuildKey) {
                BuildKey buildKey = (BuildKey) obj;
                if (Checks.areEqual(this.productId, buildKey.productId) && Checks.areEqual(this.channelId, buildKey.channelId) && Checks.areEqual(this.buildNo, buildKey.buildNo) && Checks.areEqual(this.region, buildKey.region) && Checks.areEqual(this.adg, buildKey.adg) && Checks.areEqual(this.customParams, buildKey.customParams)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the five strings in field order, adding each one's hash (0 for null) and
        // multiplying by 31 after each, then adds the map's hash at the end.
        String str = this.productId;
        int i = 0;
        int i2 = (str != null ? str.hashCode() : 0) * 31;
        str = this.channelId;
        i2 = ((str != null ? str.hashCode() : 0) + i2) * 31;
        str = this.buildNo;
        i2 = ((str != null ? str.hashCode() : 0) + i2) * 31;
        str = this.region;
        i2 = ((str != null ? str.hashCode() : 0) + i2) * 31;
        str = this.adg;
        i2 = ((str != null ? str.hashCode() : 0) + i2) * 31;
        Map map = this.customParams;
        if (map != null) {
            i = map.hashCode();
        }
        return i2 + i;
    }

    @Override
    public final String toString() {
        return "BuildKey(productId=" + this.productId + ", channelId=" + this.channelId + ", buildNo=" + this.buildNo + ", region=" + this.region + ", adg=" + this.adg + ", customParams=" + this.customParams + ")";
    }
}
