/*
 * One method for reporting a statistics event with its category, event id and fields.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * Receives the statistics events of config requests.
 */
interface ConfigRequestSource {
    fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>)
}
