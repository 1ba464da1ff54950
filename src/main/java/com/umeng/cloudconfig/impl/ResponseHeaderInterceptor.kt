/*
 * Watches response headers for this product's config version and passes it to the cloud config,
 * logging it first.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Reads the product's config version from a response's CONFIG_VERSION header ("productId:version",
 * comma separated for several products) and tells the cloud config.
 */
class ResponseHeaderInterceptor(
    private val cloudConfig: CloudConfig,
    private val heyCenter: HeyCenter,
    private val productId: String
) : HeyCenter.ResponseHeaderHook {

    override fun onResponseHeaders(headers: Map<String, String>) {
        // Example: header "p1:3, p2:5" with productId p2 splits into [p1, 3] and [ p2, 5]; the
        // trimmed p2 matches and 5 becomes the version. A missing header, no match or a non-number
        // returns without notifying.
        val version = headers[CONFIG_VERSION]?.split(",")?.map { it.split(":") }
            ?.firstOrNull { it.size == 2 && it[0].trim() == productId }?.get(1)?.trim()?.toIntOrNull() ?: return
        heyCenter.getLogger().debug("ResponseHeader", "product $productId has config version $version")
        cloudConfig.notifyUpdate(version)
    }

    companion object {
        /**
         * The header name shared with RequestHeaderHandler.
         */
        const val CONFIG_VERSION = "Config-Version"
    }
}
