/*
 * Passes a user agent string straight to the given HeyCenter.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.taphttp.core.HeyCenter

object UserAgentSetter {
    fun setUserAgent(heyCenter: HeyCenter, userAgent: String) = heyCenter.setUserAgent(userAgent)
}
