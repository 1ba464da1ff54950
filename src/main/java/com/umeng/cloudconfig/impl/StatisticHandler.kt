/*
 * Single-method sink for events: category, event id and an optional string map.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * Records the SDK's statistics events.
 */
interface StatisticHandler {
    fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>?)
}
