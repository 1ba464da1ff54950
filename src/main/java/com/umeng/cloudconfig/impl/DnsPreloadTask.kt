/*
 * Lets an executor run HttpDnsManager.preload on its own thread.
 */
package com.umeng.cloudconfig.impl

/**
 * Looks up the hosts that the DNS configs list.
 */
class DnsPreloadTask(private val manager: HttpDnsManager) : Runnable {
    override fun run() = manager.preload()
}
