/*
 * TEST and DEV both count as test builds; every other BuildEnv value does not.
 */
package com.umeng.cloudconfig.impl

object EnvUtils {
    @JvmStatic
    fun isTestEnv(env: BuildEnv): Boolean = env == BuildEnv.TEST || env == BuildEnv.DEV
}
