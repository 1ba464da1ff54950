// Stand-in for the IPv6 switcher's config declaration, read through CloudConfig.create.
package com.heytap.ipswitcher.config;

import com.umeng.cloudconfig.impl.ConfigId;

@ConfigId("ipv6_switch_config")
public interface c {
}
