package com.umeng.cloudconfig.impl

/**
 * The tracing settings of one product.
 */
class TraceSettings(val productId: String, val logger: Logger)
