/*
 * Logger compares levels by this declaration order.
 */
package com.umeng.cloudconfig.impl

/**
 * Log levels from the most to the least verbose. A logger prints a line whose level is at or
 * after its own.
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING
}
