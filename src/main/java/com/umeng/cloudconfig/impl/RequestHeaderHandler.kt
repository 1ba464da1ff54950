/*
 * Adds the config version header to every outgoing request, taken fresh from the cloud config each
 * time.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.taphttp.core.HeyCenter

/**
 * Tells the server the product id and its config version ("productId:version") in each request.
 */
class RequestHeaderHandler(private val cloudConfig: CloudConfig) : HeyCenter.RequestHeaderHook {
    override fun onRequestHeaders(headers: MutableMap<String, String>) {
        // Destructures the version pair; ResponseHeaderInterceptor parses the same
        // productId:version form back from answers.
        val (productId, version) = cloudConfig.getConfigVersions()
        headers[ResponseHeaderInterceptor.CONFIG_VERSION] = "$productId:$version"
    }
}
