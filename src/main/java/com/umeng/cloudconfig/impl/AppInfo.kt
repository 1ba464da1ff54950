/*
 * Reads the app's package data only on first use, via lazy. versionCode truncates the long code to
 * Int, and versionName falls back to "".
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * The package name and version of the app that uses the SDK.
 */
class AppInfo(private val context: Context) {
    private val packageInfo by lazy { context.packageManager.getPackageInfo(context.packageName, 0) }

    fun packageName(): String = context.packageName

    fun versionCode(): Int = packageInfo.longVersionCode.toInt()

    fun versionName(): String = packageInfo.versionName ?: ""
}
