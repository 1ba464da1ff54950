/*
 * Routes the config SDK's posts and gets through one IRequestHandler call that takes and returns
 * bytes.
 */
package com.umeng.cloudconfig.impl

/**
 * Makes the request service the config SDK's HTTP client.
 */
class RequestHandlerAdapter(private val handler: IRequestHandler) : ConfigPathProvider {
    /**
     * The body goes out as UTF-8 bytes and the reply is decoded as UTF-8 text.
     */
    override fun post(url: String, headers: Map<String, String>, body: String): String =
        String(handler.request(url, headers, body.toByteArray(Charsets.UTF_8)), Charsets.UTF_8)

    /**
     * A get sends a null body and returns the raw bytes.
     */
    override fun get(url: String, headers: Map<String, String>): ByteArray = handler.request(url, headers, null)
}
