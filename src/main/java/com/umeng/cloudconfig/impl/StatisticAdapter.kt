/*
 * Forwards config SDK events to the stat config's handler, keeping category, event id and map
 * unchanged.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import com.heytap.nearx.okhttp.extension.HeyConfig

/**
 * Hands the config SDK's events to the stat config's handler; drops them while stat is off.
 */
class StatisticAdapter(private val statConfig: HeyConfig.StatConfig) : StatisticHandler {
    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>?) {
        // The enable flag is read on every event, so switching stat off takes effect at once; a
        // null handler also drops the event.
        if (statConfig.getEnable()) {
            statConfig.statisticHandler?.recordEvent(context, categoryId, eventId, map)
        }
    }
}
