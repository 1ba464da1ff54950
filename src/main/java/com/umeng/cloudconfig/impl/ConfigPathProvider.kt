/*
 * Defines the two HTTP calls of the config SDK and a default built on HttpURLConnection. Both
 * calls go through one request that sets the method, 10-second connect and read timeouts and the
 * headers, sends a JSON body only for POST, and reads the whole answer. Any status outside
 * 200..299 becomes an IOException naming the method, url and code.
 */
package com.umeng.cloudconfig.impl

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * The HTTP client of the config SDK: it posts the update check and fetches config packages.
 */
interface ConfigPathProvider {

    /** Posts the JSON body to url and returns the answer's body. */
    @Throws(IOException::class)
    fun post(url: String, headers: Map<String, String>, body: String): String

    /** Fetches url and returns the answer's body. */
    @Throws(IOException::class)
    fun get(url: String, headers: Map<String, String>): ByteArray

    companion object {
        @JvmStatic
        fun defaultClient(): ConfigPathProvider = UrlConnectionClient
    }

    /**
     * A stateless singleton, so defaultClient always hands out the same instance.
     */
    private object UrlConnectionClient : ConfigPathProvider {
        override fun post(url: String, headers: Map<String, String>, body: String): String =
            String(request(url, "POST", headers, body.toByteArray(Charsets.UTF_8)), Charsets.UTF_8)

        override fun get(url: String, headers: Map<String, String>): ByteArray = request(url, "GET", headers, null)

        private fun request(url: String, method: String, headers: Map<String, String>, body: ByteArray?): ByteArray {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.requestMethod = method
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                if (body != null) {
                    connection.doOutput = true
                    // This is set after the caller's headers, so it replaces any Content-Type
                    // among them.
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    connection.outputStream.use { it.write(body) }
                }
                val code = connection.responseCode
                if (code !in 200..299) throw IOException("$method $url answered $code")
                return connection.inputStream.use { it.readBytes() }
            } finally {
                // disconnect runs even when the status check or a read throws.
                connection.disconnect()
            }
        }
    }
}
