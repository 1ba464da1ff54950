/*
 * Filters each log line by level and prints it with a tag built from the logger's own tag and the
 * line's tag. It then passes the same line to the hook. The four level methods all go through
 * print. The companion's log gives Java callers a debug line controlled by a mask.
 */
package com.umeng.cloudconfig.impl

import android.util.Log

/**
 * Prints through android.util.Log the lines its level allows, and hands each of them to the
 * log hook when one is set.
 */
class Logger @JvmOverloads constructor(private val level: LogLevel, private val tag: String = "TapHttp") {

    /**
     * A fun interface, so a Kotlin lambda can serve as the hook.
     */
    fun interface LogHook {
        fun onLog(level: LogLevel, tag: String, message: String, throwable: Throwable?)
    }

    /**
     * Volatile, so a hook set on one thread is seen by lines printed on others; setting a hook
     * again replaces the old one.
     */
    @Volatile
    private var logHook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        logHook = hook
    }

    @JvmOverloads
    fun verbose(tag: String, message: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_VERBOSE, tag, message, throwable)

    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_DEBUG, tag, message, throwable)

    @JvmOverloads
    fun info(tag: String, message: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_INFO, tag, message, throwable)

    @JvmOverloads
    fun warn(tag: String, message: String, throwable: Throwable? = null) =
        print(LogLevel.LEVEL_WARNING, tag, message, throwable)

    private fun print(lineLevel: LogLevel, lineTag: String, message: String, throwable: Throwable?) {
        // Enum comparison follows declaration order: a logger at LEVEL_INFO drops verbose and
        // debug lines and prints info and warning lines.
        if (lineLevel < level) return
        // Example: logger tag "T" with line tag "Net" gives "T.Net"; an empty line tag gives "T".
        val fullTag = if (lineTag.isEmpty()) tag else "$tag.$lineTag"
        when (lineLevel) {
            LogLevel.LEVEL_VERBOSE -> Log.v(fullTag, message, throwable)
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, message, throwable)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, message, throwable)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, message, throwable)
        }
        // The hook sees only lines that passed the level check, after they are printed.
        logHook?.onLog(lineLevel, fullTag, message, throwable)
    }

    companion object {
        /**
         * Debug line for the Java callers: bit 4 of mask drops the throwable; the arguments are not used.
         */
        @JvmStatic
        fun log(logger: Logger, tag: String, message: String, throwable: Throwable?, args: Array<Any?>?, mask: Int) {
            // Only the value-4 bit counts: mask 4 or 5 drops the throwable, and mask 0 or 1 keeps
            // it.
            logger.debug(tag, message, if (mask and 4 != 0) null else throwable)
        }
    }
}
