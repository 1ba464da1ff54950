/*
 * Holds the app, device and build facts given at construction and turns them into the string maps
 * sent with config requests. Update checks send every condition except the client id, and the
 * client id travels alone as a request parameter. Numbers are sent as their decimal text.
 */
package com.umeng.cloudconfig.impl

import android.app.Application
import android.os.Process

/**
 * The app, device and build facts that the config server matches configs against.
 */
class ProcessInfo(
    private val clientId: String,
    private val region: String,
    private val packageName: String,
    private val versionCode: Int,
    private val buildNumber: String,
    private val channel: String,
    private val versionName: String,
    private val romVersion: Int,
    private val customParams: Map<String, String>
) {
    /**
     * Built-in keys keep their insertion order and custom params are added last, so a custom key
     * named like a built-in one, such as versionName, replaces the built-in value.
     */
    fun conditions(): Map<String, String> = linkedMapOf(
        "clientId" to clientId,
        "region" to region,
        "packageName" to packageName,
        "versionCode" to versionCode.toString(),
        "buildNumber" to buildNumber,
        "channel" to channel,
        "versionName" to versionName,
        "romVersion" to romVersion.toString()
    ) + customParams

    /** Everything but the client id, which differs per device. */
    fun getUpdateConditions(): Map<String, String> = conditions() - "clientId"

    /**
     * The one per-device value, kept out of getUpdateConditions and sent here instead.
     */
    fun getUpdateParams(): Map<String, String> = mapOf("clientId" to clientId)

    /**
     * Falls back to the pid as text when the platform gives no process name.
     */
    fun getProcessName(): String = Application.getProcessName() ?: Process.myPid().toString()

    override fun toString() = conditions().toString()
}
