/*
 * Replaces a null string with an empty one and a null int with zero.
 */
package com.umeng.cloudconfig.impl

object NullSafe {
    fun toSafeString(value: String?): String = value ?: ""

    fun toSafeInt(value: Int?): Int = value ?: 0
}
