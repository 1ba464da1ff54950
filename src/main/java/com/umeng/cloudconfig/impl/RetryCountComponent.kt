/*
 * Per-host contract: the allowed connect retry count and a forced address refresh.
 */
package com.umeng.cloudconfig.impl

/**
 * How many connect retries a host allows, and a fresh look-up of its addresses.
 */
interface RetryCountComponent {
    fun getRetryCount(host: String): Int

    fun refreshHost(host: String)
}
