package com.umeng.cloudconfig.impl

/**
 * Where HTTP DNS look-ups go: GET url?host=H answers {"host": H, "ips": [...]}.
 */
data class HttpDnsRequestConfig(val env: ApiEnv, val url: String)
