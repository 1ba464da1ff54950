/*
 * ApiMatcher that gives one class the trace config's code with -1 and defers every other class to
 * the default matcher.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp.trace.b

/**
 * The trace API class reads the config that the trace config names.
 */
class TraceOnlyApi(private val traceConfig: HeyConfig.AppTraceConfig) : ApiMatcher {
    override fun configInfo(service: Class<*>): Pair<String, Int> =
        if (service == b::class.java) Pair(traceConfig.configCode, -1) else ApiMatcher.defaultMatcher().configInfo(service)
}
