/*
 * Failures surface as IOException, which callers such as HttpDnsManager catch.
 */
package com.umeng.cloudconfig.impl

import java.io.IOException

/**
 * The app-wide HTTP request service: sends body (a POST) or nothing (a GET) and returns the answer's body.
 */
interface IRequestHandler {
    @Throws(IOException::class)
    fun request(url: String, headers: Map<String, String>, body: ByteArray?): ByteArray
}
