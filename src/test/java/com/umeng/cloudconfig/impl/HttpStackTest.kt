package com.umeng.cloudconfig.impl

import com.heytap.env.TestConfigServer
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.HttpUrl
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class HttpStackTest {
    private val host = "api.example.test"
    private val address = Address(HttpUrl.get("http://$host/"))
    private val route = Route(address, Proxy.NO_PROXY, InetSocketAddress(InetAddress.getByAddress(host, byteArrayOf(127, 0, 0, 1)), 80))
    private var server: TestConfigServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    private fun heyConfig(productId: String) = HeyConfig().apply {
        context = RuntimeEnvironment.getApplication()
        cloudProductId = productId
        appId = productId
        apiEnv = ApiEnv.TEST
        // Runs each task inline, so work handed to this pool finishes on the calling thread before
        // execute returns.
        threadPool = Executor { it.run() }
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertTrue(condition())
    }

    /**
     * By default attaches a fresh RequestTagConfig under its class; null sends no tag, which the
     * redirect tests use to fall back to the client's own setting.
     */
    private fun request(tag: RequestTagConfig? = RequestTagConfig()) = Request.Builder().url("http://$host/a")
        .apply { tag?.let { tag(RequestTagConfig::class.java, it) } }.build()

    @Test
    fun createHeyCenterSetsUpWhatTheConfigTurnsOn() {
        val server = TestConfigServer.start().also { server = it }
        server.publishDns(host, "127.0.0.2", "127.0.0.3", "127.0.0.4")
        val logger = Logger(LogLevel.LEVEL_WARNING)
        // The builder starts with one interceptor, so the count of 1 below shows that
        // createHeyCenter added none.
        val builder = OkHttpClient.Builder()
            .addInterceptor(com.heytap.nearx.okhttp.trace.a(logger, TraceWrapper(TraceSettings("old", logger))))
        val callback = object : UnexpectedCallback {}
        val config = heyConfig("stack").apply {
            statConfig.enable = true
            iPv6Config.useIpv6Switcher = true
            appTraceConfig.enabled = true
            httpDnsConfig.enabled = true
            httpDnsConfig.url = server.dnsUrl()
            httpDnsConfig.hosts = listOf(host)
            unexpectedCallback = callback
        }
        // createHeyCenter returns null for a null config, as the end of this test shows.
        val heyCenter = HeyCenterInitializer.createHeyCenter(builder, config)!!

        assertNotNull(heyCenter.getComponent(ConfigComponent::class.java))
        assertNotNull(HeyCenter.getService(IRequestHandler::class.java))
        assertNotNull(heyCenter.getComponent(com.heytap.nearx.taphttp.statitics.HttpStatHelper::class.java))
        assertSame(IpSwitchEnv.getInstance(), heyCenter.getComponent(IpSwitchEnv::class.java))
        assertEquals(1, builder.interceptors().size)
        assertTrue(builder.interceptors()[0] is com.heytap.nearx.okhttp.trace.a)
        // The preload looked the host up on the stand-in: three addresses allow two retries.
        assertEquals(2, heyCenter.getComponent(RetryCountComponent::class.java).getRetryCount(host))
        assertEquals(com.heytap.nearx.tap.ao.a(), heyCenter.userAgent)
        assertSame(callback, heyCenter.getComponent(UnexpectedCallback::class.java))
        // TapInitTask built the cloud config and handed it to the IPv6 env.
        assertSame(heyCenter.getComponent(CloudConfig::class.java)!!, IpSwitchEnv.getInstance().cloudConfig)

        assertNull(HeyCenterInitializer.createHeyCenter(builder, null))
        // A HeyConfig with none of heyConfig()'s fields set is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { HeyCenterInitializer.createHeyCenter(builder, HeyConfig()) }
    }

    @Test
    fun buildCloudConfigInstallsTheHeaderHooks() {
        val server = TestConfigServer.start().also { server = it }
        server.setProductVersion(2)
        val heyCenter = HeyCenterInitializer.createHeyCenter(OkHttpClient.Builder(),
            heyConfig("hooks").apply { iPv6Config.useIpv6Switcher = true })!!
        val cloudConfig = heyCenter.getComponent(CloudConfig::class.java)
        // Waits for the start-up check alone, so a later count of 2 can only come from the
        // response header.
        waitFor { server.checkCount() == 1 && cloudConfig.getConfigVersions().second == 2 }

        val headers = HashMap<String, String>()
        heyCenter.applyRequestHeaders(headers)
        // The request header carries productId:productVersion, here "hooks:2".
        assertEquals("hooks:2", headers[ResponseHeaderInterceptor.CONFIG_VERSION])

        // A newer product version in a response reaches notifyUpdate, which checks again.
        CloudConfig::class.java.getDeclaredField("lastUpdateTime").apply { isAccessible = true }.setLong(cloudConfig, 0)
        server.setProductVersion(4)
        // Entries are product:version pairs split by commas; this product's entry, 4, is newer
        // than the known 2, so a second check follows.
        heyCenter.applyResponseHeaders(mapOf(ResponseHeaderInterceptor.CONFIG_VERSION to "other:9,hooks:4"))
        waitFor { server.checkCount() == 2 }
    }

    @Test
    fun a399AnswerRetriesOnceAtTheGivenServerIp() {
        // The pool starts with one connection to the address, which the 399 answer is expected to
        // evict.
        val pool = com.heytap.nearx.okhttp3.ConnectionPool().apply { put(address) }
        val selector = com.heytap.nearx.tap.bk(address, pool)
        val answer = Response(request(), 399, mapOf("" to "not-an-ip,127.0.0.9"))
        val retry = RetryHelper.buildRetryRequest(null, selector, route, answer)!!
        assertEquals("127.0.0.9", retry.header(""))
        assertEquals("127.0.0.1", retry.header("Last-Ip"))
        assertEquals(0, pool.connectionCount(address))

        val rewritten = RetryResponseHandler.buildRouteSelection(retry, null, route)!!.c().single()
        assertEquals("127.0.0.9", rewritten.socketAddress().address.hostAddress)
        assertEquals(host, rewritten.socketAddress().address.hostName)
        assertEquals(80, rewritten.socketAddress().port)
        // A second call with the same retry throws, so the rewritten route is used once.
        assertThrows(InterruptedIOException::class.java) { RetryResponseHandler.buildRouteSelection(retry, null, route) }
        // A request that no 399 answer marked gets no route of its own.
        assertNull(RetryResponseHandler.buildRouteSelection(request(), null, route))
    }

    @Test
    fun a389AnswerIsRetriedOnlyOnce() {
        val request = request()
        // The first 389 gives back the same Request to send again; a second 389 for that same
        // Request object gives null.
        assertSame(request, RetryHelper.buildRetryRequest(null, null, null, Response(request, 389, emptyMap())))
        assertNull(RetryHelper.buildRetryRequest(null, null, null, Response(request, 389, emptyMap())))
    }

    @Test
    fun connectFailuresAreRetriedUpToTheLargerComponentCount() {
        val heyCenter = HeyCenter(RuntimeEnvironment.getApplication(), Logger(LogLevel.LEVEL_WARNING))
        // This component allows 1 retry and the one below 2; the test expects the larger, 2, to
        // apply.
        heyCenter.regComponent(RetryCountComponent::class.java, object : RetryCountComponent {
            override fun getRetryCount(host: String) = 1
            override fun refreshHost(host: String) = Unit
        })
        heyCenter.regComponent(com.heytap.retry.a::class.java, com.heytap.retry.a { 2 })
        val sent = request()
        val chain = object : Interceptor.Chain {
            override fun request() = sent
            override fun proceed(request: Request): Response = throw IOException()
        }
        // A plain IOException is not a connect failure and is not retried.
        assertFalse(RetryHelper.tryRetryOnConnectError(heyCenter, chain, IOException("reset")))
        // Two connect failures are retried and the third is refused, matching the count of 2.
        assertTrue(RetryHelper.tryRetryOnConnectError(heyCenter, chain, ConnectException("connect timed out")))
        assertTrue(RetryHelper.tryRetryOnConnectError(heyCenter, chain, ConnectException("connect timed out")))
        assertFalse(RetryHelper.tryRetryOnConnectError(heyCenter, chain, ConnectException("connect timed out")))
    }

    @Test
    fun redirectsAndConnectRetriesFollowTheTagOrTheClient() {
        // The client turns redirects off and connect retries on, so each tag below is checked
        // against the opposite default.
        val client = OkHttpClient.Builder().followRedirects(false).retryOnConnectionFailure(true).build()
        assertFalse(RetryHelper.shouldFollowRedirects(request(null), client))
        // NONE defers to the client, like no tag at all; TRUE and FALSE override it either way.
        assertFalse(RetryHelper.shouldFollowRedirects(request(RequestTagConfig(TriState.NONE)), client))
        assertTrue(RetryHelper.shouldFollowRedirects(request(RequestTagConfig(TriState.TRUE)), client))
        assertTrue(RetryHelper.shouldFollowSslRedirects(request(RequestTagConfig(followSslRedirects = TriState.TRUE)), client))
        val following = OkHttpClient.Builder().build()
        // OkHttp follows redirects by default, so FALSE here overrides a client that would follow.
        assertFalse(RetryHelper.shouldFollowRedirects(request(RequestTagConfig(TriState.FALSE)), following))
        val noSslRedirects = OkHttpClient.Builder().followSslRedirects(false).build()
        assertFalse(RetryHelper.shouldFollowSslRedirects(request(null), noSslRedirects))
        assertFalse(RetryHelper.shouldFollowSslRedirects(request(), noSslRedirects))
        assertTrue(RetryHelper.shouldRetryOnConnectionFailure(request(null), client))
        assertTrue(RetryHelper.shouldRetryOnConnectionFailure(request(), client))
        assertFalse(RetryHelper.shouldRetryOnConnectionFailure(request(RequestTagConfig(retryOnConnectionFailure = TriState.FALSE)), client))
    }

    @Test
    fun connectionsAreEvictedOnlyFrom500OrOnAFailure() {
        val client = OkHttpClient.Builder().build()
        client.connectionPool().put(address)
        // A 499 leaves the pooled connection in place; the 500 below evicts it.
        RetryHelper.evictConnectionOnServerError(Response(request(), 499, emptyMap()), client, address)
        assertEquals(1, client.connectionPool().connectionCount(address))
        RetryHelper.evictConnectionOnServerError(Response(request(), 500, emptyMap()), client, address)
        assertEquals(0, client.connectionPool().connectionCount(address))
        client.connectionPool().put(address)
        // An IOException passed with a selector over the same pool evicts the connection as well.
        RetryHelper.evictConnectionOnError(IOException("reset"), client, com.heytap.nearx.tap.bk(address, client.connectionPool()))
        assertEquals(0, client.connectionPool().connectionCount(address))
    }
}
