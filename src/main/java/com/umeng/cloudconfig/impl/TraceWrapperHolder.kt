/*
 * Sink for one call's host, result code and duration in milliseconds.
 */
package com.umeng.cloudconfig.impl

/**
 * Keeps what the trace interceptor records of each call.
 */
interface TraceWrapperHolder {
    fun record(host: String, code: Int, costMillis: Long)
}
