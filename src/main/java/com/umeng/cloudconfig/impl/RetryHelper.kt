/*
 * Decides retry, redirect and connection-eviction behaviour for OkHttp calls made through a
 * HeyCenter. Response code 399 yields one retry with rewritten headers and a tag mark, which
 * buildRouteSelection later reads to aim the route at a server-chosen IP. Response code 389
 * refreshes the host's data and resends the same request. RequestTagConfig values on a request
 * override client-wide redirect and retry flags through a tri-state. Connect-failure retries are
 * capped by the larger of two per-host budgets taken from HeyCenter components.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.okhttp3.Address
import com.heytap.nearx.okhttp3.Interceptor
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.okhttp3.Request
import com.heytap.nearx.okhttp3.Response
import com.heytap.nearx.okhttp3.Route
import com.heytap.nearx.taphttp.core.HeyCenter

import java.io.IOException
import java.io.InterruptedIOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

/**
 * 重试辅助类
 *
 * 处理重试逻辑：
 * - 389 错误重试
 * - 399 错误重试（切换 IP）
 * - 连接失败重试
 */
object RetryHelper {

    /**
     * 处理用户响应，构建新请求（389/399 重试）
     *
     * @param heyCenter HeyCenter 实例
     * @param routeSelector RouteSelector 实例（可选）
     * @param route Route 实例（可选）
     * @param userResponse 用户响应
     * @return 新的请求对象，如果需要重试则返回，否则返回 null
     */
    fun buildRetryRequest(
        heyCenter: HeyCenter?,
        routeSelector: com.heytap.nearx.tap.bk?,
        route: Route?,
        userResponse: Response
    ): Request? {
        // Pure delegation; all 389 and 399 logic lives in RetryResponseHandler.handleUserResponse.
        return RetryResponseHandler.handleUserResponse(
            heyCenter,
            routeSelector,
            route,
            userResponse
        )
    }

    /**
     * 如果服务器错误，清除连接池
     *
     * @param response 用户响应
     * @param client OkHttpClient 实例
     * @param address Address 实例
     */
    fun evictConnectionOnServerError(
        response: Response?,
        client: OkHttpClient,
        address: Address?
    ) {
        // Only codes of 500 and above evict. For example, 503 drops pooled connections for the
        // address, while 404, 399 or 389 keep them; a null address leaves the pool untouched.
        if (response == null || response.code < 500) {
            return
        }
        address?.let { client.connectionPool().evict(it) }
    }

    /**
     * 如果请求失败，清除连接池
     *
     * @param e 异常对象
     * @param client OkHttpClient 实例
     * @param routeSelector RouteSelector 实例
     */
    fun evictConnectionOnError(
        e: Exception,
        client: OkHttpClient,
        routeSelector: com.heytap.nearx.tap.bk?
    ) {
        // Any IOException qualifies, not only connect failures. Nothing is evicted when
        // routeSelector or its a_4 value is null.
        if (e is com.heytap.nearx.tap.bi || e is IOException) {
            routeSelector?.a_4?.let { address -> client.connectionPool().evict(address) }
        }
    }

    /**
     * 判断重定向是否应该跟随
     *
     * @param request 请求对象
     * @param client OkHttpClient 实例
     * @return 是否应该跟随重定向
     */
    fun shouldFollowRedirects(request: Request, client: OkHttpClient): Boolean {
        // Precedence: no tag or NONE falls back to the client setting, and TRUE forces following.
        // Any other value forbids following even when the client allows it.
        val requestTag = request.tag(RequestTagConfig::class.java)
        return when {
            requestTag == null -> client.followRedirects()
            requestTag.followRedirects() == TriState.NONE -> client.followRedirects()
            requestTag.followRedirects() == TriState.TRUE -> true
            else -> false
        }
    }

    /**
     * 判断 SSL 重定向是否应该跟随
     *
     * @param request 请求对象
     * @param client OkHttpClient 实例
     * @return 是否应该跟随 SSL 重定向
     */
    fun shouldFollowSslRedirects(request: Request, client: OkHttpClient): Boolean {
        // Applies the same tag-over-client precedence as shouldFollowRedirects, this time to the
        // client's SSL redirect setting.
        val requestTag = request.tag(RequestTagConfig::class.java)
        return when {
            requestTag == null -> client.followSslRedirects()
            requestTag.followSslRedirects() == TriState.NONE -> client.followSslRedirects()
            requestTag.followSslRedirects() == TriState.TRUE -> true
            else -> false
        }
    }

    /**
     * 判断连接错误是否应该重试
     *
     * @param request 请求对象
     * @param client OkHttpClient 实例
     * @return 是否应该重试
     */
    fun shouldRetryOnConnectionFailure(request: Request, client: OkHttpClient): Boolean {
        // Applies the same precedence as the redirect checks; a null result here is treated
        // exactly like NONE.
        val switchConfig = com.heytap.nearx.tap.ad.a(request)
        val retryOnFailure = switchConfig?.retryOnConnectionFailure()
        return when {
            retryOnFailure == null -> client.retryOnConnectionFailure()
            retryOnFailure == TriState.NONE -> client.retryOnConnectionFailure()
            retryOnFailure == TriState.TRUE -> true
            else -> false
        }
    }

    /**
     * 尝试在连接失败时重试
     *
     * @param heyCenter HeyCenter 实例
     * @param chain Chain 对象
     * @param e 异常对象
     * @return 是否需要重试（true 表示需要重试）
     */
    fun tryRetryOnConnectError(
        heyCenter: HeyCenter?,
        chain: Interceptor.Chain,
        e: IOException
    ): Boolean {
        val message = e.message
        // The check is case-sensitive. Messages such as "Failed to connect" or "connection reset"
        // qualify, as does any UnknownHostException; other exceptions, including those with a null
        // message, return false.
        if (message == null || !message.contains("connect")) {
            if (e !is UnknownHostException) {
                return false
            }
        }

        val logger = heyCenter?.getLogger()
        val request = chain.request()
        val currentRetryCount = com.heytap.nearx.tap.ah.a.c(request)

        val dnsRetryCount = heyCenter?.getComponent(RetryCountComponent::class.java)
            ?.getRetryCount(request.url.host())

        val heyRetry = heyCenter?.getComponent(com.heytap.retry.a::class.java)
            ?.a(request.url.host())

        // The larger budget wins. For example, a DNS budget of 2 and a retry component value of 3
        // give 3. With neither component present the budget is 0, so no retry ever happens.
        val maxRetryCount = when {
            dnsRetryCount != null && heyRetry != null -> {
                maxOf(dnsRetryCount.toInt(), heyRetry.toInt())
            }
            dnsRetryCount != null -> dnsRetryCount.toInt()
            heyRetry != null -> heyRetry.toInt()
            else -> 0
        }

        // For example, with maxRetryCount 2, a currentRetryCount of 1 moves on to retry number 2
        // and returns true, while a currentRetryCount of 2 returns false.
        if (currentRetryCount >= maxRetryCount) {
            return false
        }

        com.heytap.nearx.tap.ah.a.d(request, currentRetryCount + 1)

        logger?.let {
            it.debug(
                "RetryStub Custom",
                "enterRetry start ,number ${currentRetryCount + 1} of retry times , url is ${request.url}"
            )
        }

        com.heytap.nearx.tap.ah.a.d(request)

        // true tells the caller to retry the chain, while false lets the original IOException
        // handling continue.
        return true
    }
}

/**
 * 重试响应处理器
 */
object RetryResponseHandler {

    /**
     * 处理用户响应，构建新请求
     *
     * @param heyCenter HeyCenter 实例
     * @param routeSelector RouteSelector 实例
     * @param route Route 实例
     * @param userResponse 用户响应
     * @return 新的请求对象
     */
    fun handleUserResponse(
        heyCenter: HeyCenter?,
        routeSelector: com.heytap.nearx.tap.bk?,
        route: Route?,
        userResponse: Response
    ): Request? {
        val logger = heyCenter?.getLogger()
        val request = userResponse.request()
        val retryCountComponent = heyCenter?.getComponent(RetryCountComponent::class.java)

        // Only 399 and 389 produce a request to resend; every other code returns null, meaning no
        // retry.
        when (userResponse.code()) {
            399 -> {
                // The server-supplied comma-separated list is reduced to one randomly chosen valid
                // IP, or null.
                val serverIp = buildRouteSelectionHost(userResponse.header(""))
                val requestBuilder = request.newBuilder()

                // When an IP was chosen, the old connection's address goes into Last-Ip, and the
                // chosen IP goes into the header that buildRouteSelection reads back.
                if (!serverIp.isNullOrEmpty()) {
                    route?.socketAddress()?.address?.hostAddress?.let { hostAddress ->
                        requestBuilder.header("Last-Ip", hostAddress)
                    }
                    requestBuilder.header("", serverIp)
                }

                requestBuilder.header("MAX-RETRY", "TRUE")
                // Marking the tag with code 399 is what makes buildRouteSelection rewrite the
                // route on the next attempt.
                request.tag(RequestTagConfig::class.java)?.setRetryCode(399)
                routeSelector?.e()

                logger?.let {
                    it.debug(
                        "RetryStub",
                        "${userResponse.code()} code clear the connection"
                    )
                }

                return requestBuilder.build()
            }

            389 -> {
                // The host is refreshed on every 389, including the ones where the retry is then
                // refused.
                retryCountComponent?.refreshHost(request.url().host())

                val extension = request.tag(RequestTagConfig::class.java)
                    ?.retry389()

                // For example, the first 389 sets the count to 1 and resends. A second 389 on the
                // same request finds a count of 1 and returns null.
                if (extension != null && NullSafe.toSafeInt(extension.getCount()) > 0) {
                    logger?.let { it.warn("RetryStub", "389 retry just only once") }
                    return null
                }

                extension?.setCount(1)
                routeSelector?.e()

                logger?.let {
                    it.debug(
                        "RetryStub",
                        "${userResponse.code()} code clear the connection"
                    )
                }

                // The original request is resent unchanged, unlike the 399 case, which builds a
                // new request.
                return request
            }
        }

        return null
    }

    /**
     * 从逗号分隔的 IP 列表中随机选取一个
     */
    private fun buildRouteSelectionHost(ipAddresses: String?): String? {
        if (ipAddresses.isNullOrEmpty()) {
            return null
        }

        val addresses = ipAddresses
            .split(",")
            .filter { IpUtils.isIp(it) && it.trim().isNotEmpty() }
            .toList()

        return if (addresses.isEmpty()) {
            null
        } else {
            addresses[RandomHelper.randomIndex(addresses.size)]
        }
    }

    /**
     * 构建路由选择
     *
     * @param request 请求对象
     * @param routeSelection 当前路由选择结果
     * @param route 路由对象
     * @return 路由选择结果
     */
    @Throws(UnknownHostException::class)
    fun buildRouteSelection(
        request: Request,
        routeSelection: com.heytap.nearx.tap.bj.a?,
        route: Route?
    ): com.heytap.nearx.tap.bj.a? {
        val responseCode = request.tag(RequestTagConfig::class.java)
            ?.retryCode()

        // Only requests tagged with retry code 399 by handleUserResponse get a forced route.
        // Returning null leaves normal route selection in place.
        if (responseCode != 399) {
            return null
        }

        val serverIpHeader = request.header("")
        val safeRetryCount = request.tag(RequestTagConfig::class.java)
            ?.retry399()

        // A second 399 route rewrite for the same request throws InterruptedIOException instead of
        // retrying again.
        if (safeRetryCount != null && safeRetryCount.getCount() > 0) {
            throw InterruptedIOException("399 cant't retry more than once")
        }

        safeRetryCount?.setCount(1)

        val routes = serverIpHeader?.let { Regex(",").split(it) }
            ?.firstOrNull()
            ?.takeIf { IpUtils.isIp(it) }
            ?.let { nonEmptyIp ->
                when {
                    routeSelection?.c() != null -> {
                        routeSelection.c().map { rewriteRouteForHost(it, nonEmptyIp) }
                    }
                    route != null -> {
                        listOf(rewriteRouteForHost(route, nonEmptyIp))
                    }
                    else -> null
                }
            }

        // A null or empty list yields null, so the caller keeps its own routes.
        return if (routes.isNullOrEmpty()) {
            null
        } else {
            com.heytap.nearx.tap.bj.a(routes)
        }
    }

    /**
     * 重新构建路由对象，可以指定服务器 IP
     */
    private fun rewriteRouteForHost(route: Route, serverIp: String): Route {
        val address = route.address()
        val connectAddress = address.url().host()
        val proxyType = route.proxy()
        val existingSocketAddress = route.socketAddress()

        // Routes through a proxy are returned unchanged, because their socket address belongs to
        // the proxy rather than to the server.
        if (proxyType.type() != Proxy.Type.DIRECT) {
            return route
        }

        // An IPv4 address keeps the original hostname attached through getByAddress, while an IPv6
        // literal is parsed with getByName. In both cases the port of the existing route is
        // reused.
        val hostAddress = when {
            IpUtils.isIpv4(serverIp) -> InetAddress.getByAddress(
                connectAddress,
                IpUtils.toAddressBytes(serverIp)
            )
            IpUtils.isIpv6(serverIp) -> InetAddress.getByName(serverIp)
            else -> null
        }

        val inetSocketAddress = InetSocketAddress(
            hostAddress,
            existingSocketAddress.port
        )

        return Route(address, proxyType, inetSocketAddress)
    }
}
