/*
 * Derives a SharedPreferences file name that differs for each process of the app. buildPrefsName
 * looks up the current process name through ActivityManager and appends the part after its first
 * colon.
 */
package com.umeng.cloudconfig.impl

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * SharedPreferences 文件名构建工具
 */
object PrefsNameBuilder {

    /**
     * Any failure, including no running process matching this pid, yields null, and the name then
     * takes the main-process form.
     */
    private fun getCurrentProcessName(context: Context): String? {
        return try {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            manager.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 构建 SharedPreferences 文件名
     *
     * @param context Context
     * @param appIdSuffix appId 后缀
     * @return SharedPreferences 文件名
     */
    @JvmStatic
    fun buildPrefsName(context: Context, appIdSuffix: String): String {
        val processName = getCurrentProcessName(context)
        // For example, process "com.app:push:remote" with appIdSuffix "_42" gives
        // "pref_tap_detector_42_push_remote". Main process "com.app" gives
        // "pref_tap_detector_42_", ending in an underscore. A name whose first colon is at index 0
        // also gets an empty suffix.
        val suffix = if (processName != null && processName.indexOf(":", 0) > 0) {
            processName.substring(processName.indexOf(":", 0) + 1).replace(":", "_")
        } else {
            ""
        }
        return "pref_tap_detector${appIdSuffix}_${suffix}"
    }
}
