/*
 * Runnable that finishes network setup once the product's cloud config can be built, making the
 * config a registered component.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Builds the product's cloud config and registers it with the HeyCenter (and the IPv6 switcher's env when on).
 */
class TapInitTask(
    private val heyConfig: HeyConfig,
    private val heyCenter: HeyCenter,
    private val ipv6Env: IpSwitchEnv,
    private val logger: Logger
) : Runnable {
    override fun run() {
        // A null build ends the task silently: nothing is registered and no log line is written.
        val cloudConfig = HeyCenterInitializer.buildCloudConfig(heyCenter, heyConfig) ?: return
        heyCenter.regComponent(CloudConfig::class.java, cloudConfig)
        // The IPv6 env gets the config only when its switcher is on; otherwise the env is left
        // untouched.
        if (heyConfig.iPv6Config.getUseIpv6Switcher()) {
            ipv6Env.cloudConfig = cloudConfig
        }
        logger.debug("TapInitTask", "cloud config of ${heyConfig.cloudProductId} is ready")
    }
}
