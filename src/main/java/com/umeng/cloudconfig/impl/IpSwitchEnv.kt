/*
 * Holds one shared environment object, created when the class loads, which a center registers as
 * its component.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * The IPv6 switcher's environment: attached to a HeyCenter as its component, it gets the cloud
 * config that reads the switcher's config once that is built.
 */
class IpSwitchEnv private constructor() {
    /**
     * Volatile, so a cloud config set on one thread is seen by readers on other threads; it is
     * null until set.
     */
    @Volatile
    var cloudConfig: CloudConfig? = null

    fun attach(heyCenter: HeyCenter) {
        // Registers the same instance each time, keyed by its class.
        heyCenter.regComponent(IpSwitchEnv::class.java, this)
    }

    companion object {
        private val INSTANCE = IpSwitchEnv()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
