package com.umeng.cloudconfig.impl

import android.util.Log

/**
 * Prints through android.util.Log the lines its level allows, and hands each of them to the
 * log hook when one is set.
 */
class Logger @JvmOverloads constructor(private val level: LogLevel, private val tag: String = "TapHttp") {

    fun interface LogHook {
        fun onLog(level: LogLevel, tag: String, message: String, throwable: Throwable?)
    }

    @Volatile
    private var logHook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        logHook = hook
    }

    @JvmOverloads
    fun verbose(tag: String, message: String, throwable: Throwable? = null, vararg args: Any?) =
        print(LogLevel.LEVEL_VERBOSE, tag, message, throwable, args)

    @JvmOverloads
    fun debug(tag: String, message: String, throwable: Throwable? = null, vararg args: Any?) =
        print(LogLevel.LEVEL_DEBUG, tag, message, throwable, args)

    @JvmOverloads
    fun info(tag: String, message: String, throwable: Throwable? = null, vararg args: Any?) =
        print(LogLevel.LEVEL_INFO, tag, message, throwable, args)

    @JvmOverloads
    fun warn(tag: String, message: String, throwable: Throwable? = null, vararg args: Any?) =
        print(LogLevel.LEVEL_WARNING, tag, message, throwable, args)

    private fun print(lineLevel: LogLevel, lineTag: String, message: String, throwable: Throwable?, args: Array<out Any?>) {
        if (lineLevel < level) return
        val text = if (args.isEmpty()) message else String.format(message, *args)
        val fullTag = if (lineTag.isEmpty()) tag else "$tag.$lineTag"
        when (lineLevel) {
            LogLevel.LEVEL_VERBOSE -> Log.v(fullTag, text, throwable)
            LogLevel.LEVEL_DEBUG -> Log.d(fullTag, text, throwable)
            LogLevel.LEVEL_INFO -> Log.i(fullTag, text, throwable)
            LogLevel.LEVEL_WARNING -> Log.w(fullTag, text, throwable)
        }
        logHook?.onLog(lineLevel, fullTag, text, throwable)
    }

    companion object {
        /**
         * Debug line for the Java callers: bit 4 of mask drops the throwable, bit 8 the arguments.
         */
        @JvmStatic
        fun log(logger: Logger, tag: String, message: String, throwable: Throwable?, args: Array<Any?>?, mask: Int) {
            val error = if (mask and 4 != 0) null else throwable
            val values = if (mask and 8 != 0 || args == null) emptyArray() else args
            logger.debug(tag, message, error, *values)
        }
    }
}
