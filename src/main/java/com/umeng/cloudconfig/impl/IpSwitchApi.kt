/*
 * Combines the trace matcher and the IPv6 switcher matcher behind one ApiMatcher.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.b

/**
 * Both API classes: the trace one as TraceOnlyApi, the rest as IpSwitchOnlyApi.
 */
class IpSwitchApi(ipv6Config: HeyConfig.IPv6Config, traceConfig: HeyConfig.AppTraceConfig) : ApiMatcher {
    private val ipSwitch = IpSwitchOnlyApi(ipv6Config)
    private val trace = TraceOnlyApi(traceConfig)

    /**
     * Only class b goes to the trace matcher. Every other class goes to IpSwitchOnlyApi, which
     * falls back to the default matcher.
     */
    override fun configInfo(service: Class<*>): Pair<String, Int> =
        if (service == b::class.java) trace.configInfo(service) else ipSwitch.configInfo(service)
}
