/*
 * Maps the IPv6 switcher's API class to its config code and leaves every other class to the
 * default matcher.
 */
package com.umeng.cloudconfig.impl

import com.heytap.ipswitcher.config.c
import com.heytap.nearx.okhttp.extension.HeyConfig

/**
 * The IPv6 switcher's API class reads the config that the IPv6 config names.
 */
class IpSwitchOnlyApi(private val ipv6Config: HeyConfig.IPv6Config) : ApiMatcher {
    /**
     * Only class c gets the IPv6 config's code, paired with -1.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> =
        if (service == c::class.java) Pair(ipv6Config.configCode, -1) else ApiMatcher.defaultMatcher().configInfo(service)
}
