/*
 * Maps an API interface to its config id and version. The default matcher reads @ConfigId and
 * returns version -1, so GreetingApi gives ("greetings", -1). An interface without the annotation
 * throws IllegalArgumentException.
 */
package com.umeng.cloudconfig.impl

/**
 * Tells which config (id and version) an API class reads.
 */
interface ApiMatcher {

    fun configInfo(service: Class<*>): Pair<String, Int>

    companion object {
        private val DEFAULT = object : ApiMatcher {
            override fun configInfo(service: Class<*>): Pair<String, Int> {
                val configId = service.getAnnotation(ConfigId::class.java)
                    ?: throw IllegalArgumentException("$service is not annotated with @ConfigId")
                return Pair(configId.value, -1)
            }
        }

        /**
         * Reads the class's [ConfigId]; the version is left open (-1).
         */
        @JvmStatic
        fun defaultMatcher(): ApiMatcher = DEFAULT
    }
}
