/*
 * Maps API classes to the matcher that gives their config code and number pair, falling back to
 * the default matcher.
 */
package com.umeng.cloudconfig.impl

import java.util.concurrent.ConcurrentHashMap

/**
 * The matcher of each registered API class; other classes go to the default matcher.
 */
class ServiceMetadata {
    /**
     * Concurrent map, so registration and look-ups may run on different threads.
     */
    private val matchers = ConcurrentHashMap<Class<*>, ApiMatcher>()

    fun register(matcher: ApiMatcher, vararg classes: Class<*>) {
        // Registering a class again replaces its matcher with the latest one.
        classes.forEach { matchers[it] = matcher }
    }

    fun serviceInfo(service: Class<*>): Pair<String, Int> =
        (matchers[service] ?: ApiMatcher.defaultMatcher()).configInfo(service)
}
