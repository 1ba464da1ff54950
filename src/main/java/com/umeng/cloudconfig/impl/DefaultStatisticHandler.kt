/*
 * Turns each statistic event into a tracker event named "category.event", tagged with the app
 * version.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * The statistic handler used when none is set: each event is committed as a [Tracker.Event].
 */
class DefaultStatisticHandler(context: Context, private val logger: Logger) : StatisticHandler {
    /**
     * Read once, when the handler is built.
     */
    private val appVersion = AppInfo(context).versionName()

    override fun recordEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>?) {
        // The map goes only to the debug log, not into the event.
        Tracker.Event.create("$categoryId.$eventId", appVersion).commit()
        logger.debug("Statistic", "commit event $categoryId.$eventId $map")
    }
}
