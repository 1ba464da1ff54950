/*
 * Answers file look-ups only for configs whose provider was registered, and takes the path from
 * the instance's current state of that config.
 */
package com.umeng.cloudconfig.impl

import java.io.File
import java.util.concurrent.ConcurrentHashMap

class FileServiceImpl(private val cloudConfig: CloudConfig, private val logger: Logger) : FileService {
    private val providers = ConcurrentHashMap<String, DataProvider<out Any>>()

    fun register(provider: DataProvider<out Any>) {
        // One provider per id; registering the same id again replaces the earlier one.
        providers[provider.configId] = provider
    }

    override fun configFile(configId: String): File? {
        if (!providers.containsKey(configId)) {
            logger.warn("FileService", "config $configId is not loaded")
            return null
        }
        // A config that has no path yet gives null, as an unregistered id does.
        return cloudConfig.getConfig(configId).configPath?.let { File(it) }
    }
}
