/*
 * Per-request settings object: three redirect and retry choices fixed at construction, plus two
 * counters and a retry code that change while the request is retried.
 */
package com.umeng.cloudconfig.impl

/**
 * A request's own settings, carried as its tag: redirects and connect retries (NONE leaves them to
 * the client), the 389/399 retry counters and the code of the answer being retried.
 */
class RequestTagConfig(
    private val followRedirects: TriState = TriState.NONE,
    private val followSslRedirects: TriState = TriState.NONE,
    private val retryOnConnectionFailure: TriState = TriState.NONE
) {
    class Counter {
        @Volatile
        private var count = 0

        fun getCount(): Int = count

        fun setCount(value: Int) {
            count = value
        }
    }

    /**
     * Handed out by reference, so callers change them in place through setCount rather than
     * replacing them.
     */
    private val retry389 = Counter()
    private val retry399 = Counter()
    /**
     * Null until setRetryCode is first called; volatile for the same cross-thread reads as the
     * counters.
     */
    @Volatile
    private var retryCode: Int? = null

    fun followRedirects() = followRedirects

    fun followSslRedirects() = followSslRedirects

    fun retryOnConnectionFailure() = retryOnConnectionFailure

    fun retry389() = retry389

    fun retry399() = retry399

    fun retryCode() = retryCode

    fun setRetryCode(code: Int) {
        retryCode = code
    }
}
