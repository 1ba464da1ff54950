/*
 * Reads the Android id from the system's secure settings through the context's content resolver,
 * on each call.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import android.provider.Settings

object DeviceInfo {
    /**
     * The device's Android id, or null when it has none.
     */
    @JvmStatic
    fun clientId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
