/*
 * Shared Random giving an index in [0, size); size must be positive.
 */
package com.umeng.cloudconfig.impl

import java.util.Random

object RandomHelper {
    private val random = Random()

    fun randomIndex(size: Int): Int = random.nextInt(size)
}
