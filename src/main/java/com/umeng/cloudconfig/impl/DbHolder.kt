/*
 * Stores the addresses HTTP DNS returned, one row per host and address, at schema version 1. The
 * two synchronized methods share this object's lock, so on the same holder a read never falls
 * between the delete and the inserts of a replace.
 */
package com.umeng.cloudconfig.impl

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The HTTP components' database: the addresses HTTP DNS gave for each host.
 */
class DbHolder private constructor(context: Context, name: String) :
    SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // No key or unique rule, so a host has as many rows as it has addresses.
        db.execSQL("CREATE TABLE dns_address (host TEXT NOT NULL, ip TEXT NOT NULL)")
    }

    /**
     * Nothing to migrate while the schema version stays 1.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    @Synchronized
    fun addresses(host: String): List<String> =
        readableDatabase.rawQuery("SELECT ip FROM dns_address WHERE host = ?", arrayOf(host)).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }

    @Synchronized
    fun replace(host: String, ips: List<String>) {
        val db = writableDatabase
        // Old rows go first, so an empty ips list leaves the host with no rows.
        db.delete("dns_address", "host = ?", arrayOf(host))
        ips.forEach { ip -> db.insert("dns_address", null, ContentValues().apply { put("host", host); put("ip", ip) }) }
    }

    companion object {
        @JvmStatic
        fun create(context: Context, logger: Logger, name: String, appId: String): DbHolder {
            // appId is only logged; the database depends on name alone.
            logger.debug("DbHolder", "database $name for app $appId")
            return DbHolder(context, name)
        }
    }
}
