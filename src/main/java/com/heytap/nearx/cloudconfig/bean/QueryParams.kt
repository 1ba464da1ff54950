/*
 * Per-call query state filled in by a method's parameter handlers. The getters return the live
 * maps, so callers add conditions and headers in place, and LinkedHashMap keeps them in insertion
 * order.
 */
package com.heytap.nearx.cloudconfig.bean

import java.lang.reflect.Type

/**
 * What one call of an API method asks for: its query conditions (column to value), headers and
 * the value that answers when nothing matches.
 */
class QueryParams(val entityType: Type) {
    private val headers = LinkedHashMap<String, String>()
    private val configParams = LinkedHashMap<String, String>()
    private var defaultValue: Any? = null

    fun getHeaders(): MutableMap<String, String> = headers

    fun getConfigParams(): MutableMap<String, String> = configParams

    fun getDefaultValue(): Any? = defaultValue

    fun setDefaultValue(value: Any?) {
        defaultValue = value
    }
}
