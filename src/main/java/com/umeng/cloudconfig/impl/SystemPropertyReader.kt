package com.umeng.cloudconfig.impl

import java.lang.reflect.Method

/**
 * Reads Android system properties through reflection on `android.os.SystemProperties`.
 */
internal object SystemPropertyReader {
    /**
     * Resolved once when the object initializes. Off Android this is null, so every get returns
     * def.
     */
    private val systemPropertiesClass: Class<*>? = loadClass("android.os.SystemProperties")

    /**
     * Returns the value for `key`, or `def` when the property can't be read.
     */
    @JvmStatic
    operator fun get(key: String, def: String): String {
        if (systemPropertiesClass == null) {
            return def
        }
        try {
            val method: Method = systemPropertiesClass.getMethod("get", String::class.java, String::class.java)
            return method.invoke(null, key, def) as String
        } catch (e: Throwable) {
            return def
        }

    }

    private fun loadClass(name: String): Class<*>? {
        return try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            null
        }
    }
}
