/*
 * Builds both names from the package name and app id; for example, package a.b with app id 7 gives
 * net_a.b_7 and net_a.b_7.db.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

/**
 * Names of the preferences file and database that an app id's HTTP components keep their state in.
 */
class ComponentNames(private val context: Context, private val logger: Logger, private val appId: String) {
    fun prefsName() = "net_${context.packageName}_$appId"

    fun databaseName() = "net_${context.packageName}_$appId.db"
}
