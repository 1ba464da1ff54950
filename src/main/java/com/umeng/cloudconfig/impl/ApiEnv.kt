/*
 * Server environments an app can select; the example picks TEST.
 */
package com.umeng.cloudconfig.impl

enum class ApiEnv {
    RELEASE, TEST, DEV
}
