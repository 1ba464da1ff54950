/*
 * Adds the environment flag, logger, HTTP client, and check and error callbacks to the event
 * reporting of ConfigRequestSource.
 */
package com.umeng.cloudconfig.impl

/**
 * What a config source needs of the SDK instance that owns it.
 */
interface CloudConfigSdk : ConfigRequestSource {
    val isTestEnv: Boolean
    val logConfig: Logger
    val httpClient: ConfigPathProvider

    fun onConfigCheck(configType: Int, configId: String, version: Int)

    fun onError(msg: String, throwable: Throwable)
}
