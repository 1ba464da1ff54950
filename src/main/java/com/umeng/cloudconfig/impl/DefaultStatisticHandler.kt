package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * The statistic handler used when none is set: each event is committed as a [Tracker.Event].
 */
class DefaultStatisticHandler(private val context: Context, private val logger: Logger) : StatisticHandler {
    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>?) {
        Tracker.Event.create("$categoryId.$eventId", AppInfo(this.context).versionName()).commit()
        logger.debug("Statistic", "commit event $categoryId.$eventId $map")
    }
}
