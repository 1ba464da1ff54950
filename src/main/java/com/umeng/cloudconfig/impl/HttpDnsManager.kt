/*
 * Resolves hosts over HTTP DNS and keeps the answers in DbHolder, which getRetryCount reads.
 * preload looks up the hosts of the enabled DNS configs on the calling thread. refreshHost drops a
 * host's addresses at once and fetches new ones on the pool. A lookup replaces the host's rows
 * only when the whole request and parse succeed.
 */
package com.umeng.cloudconfig.impl

import android.content.SharedPreferences
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.taphttp.core.HeyCenter
import org.json.JSONObject
import java.net.URLEncoder
import java.util.concurrent.Executor

/**
 * Looks hosts up over HTTP DNS and keeps their addresses in the database; a host may be retried
 * once for each address it has beyond the first.
 */
class HttpDnsManager(
    private val heyCenter: HeyCenter,
    private val requestConfig: HttpDnsRequestConfig,
    private val httpDnsConfig: HeyConfig.HttpDnsConfig,
    private val extDnsConf: HeyConfig.ExtDnsConf,
    private val db: DbHolder,
    prefs: SharedPreferences,
    tracker: TraceWrapperHolder?,
    private val pool: Executor
) : RetryCountComponent {

    /**
     * Example: 3 stored addresses allow 2 retries; 1 address or none allow 0.
     */
    override fun getRetryCount(host: String): Int = maxOf(db.addresses(host).size - 1, 0)

    override fun refreshHost(host: String) {
        // Cleared before the new lookup, so getRetryCount answers 0 until fresh addresses arrive.
        db.replace(host, emptyList())
        pool.execute { lookup(host) }
    }

    fun preload() {
        // A disabled config contributes no hosts.
        val hosts = (if (httpDnsConfig.isEnabled()) httpDnsConfig.hosts else emptyList()) +
                (if (extDnsConf.isEnabled()) extDnsConf.hosts else emptyList())
        // distinct keeps a host listed in both configs from being looked up twice.
        hosts.distinct().forEach { lookup(it) }
    }

    private fun lookup(host: String) {
        try {
            val url = requestConfig.url + "?host=" + URLEncoder.encode(host, "UTF-8")
            val body = HeyCenter.getService(IRequestHandler::class.java).request(url, emptyMap(), null)
            val ips = JSONObject(String(body, Charsets.UTF_8)).getJSONArray("ips")
            // Only entries that look like IP literals are kept; an empty or all-invalid list
            // clears the host's rows.
            db.replace(host, (0 until ips.length()).map { ips.getString(it) }.filter { IpUtils.isIp(it) })
        } catch (e: Exception) {
            // Any failure (network, JSON or a missing "ips" field) leaves the stored addresses as
            // they were.
            heyCenter.getLogger().warn("HttpDns", "look-up of $host failed", e)
        }
    }
}
