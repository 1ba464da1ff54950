/*
 * Answers a query from the SQLite file at configPath. It opens the file read-only, takes the first
 * user table, selects the rows where every condition column equals its value, and maps each row to
 * a CoreEntity of column name to text. A missing path or file gives null, a database without user
 * tables gives an empty list, and the database is always closed.
 */
package com.umeng.cloudconfig.impl

import android.database.sqlite.SQLiteDatabase
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import java.io.File

/**
 * Type 1 config: the rows of the one table of a database file, filtered by the query conditions.
 */
class BooleanConfigProvider(trace: ConfigTrace) : EntityListProvider(trace) {

    override fun query(queryParams: QueryParams): List<CoreEntity>? {
        val path = configPath ?: return null
        if (!File(path).exists()) return null
        val database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY)
        try {
            val table = database.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')",
                null
            ).use { if (it.moveToFirst()) it.getString(0) else return emptyList() }
            val conditions = queryParams.getConfigParams()
            // Column names are double-quoted, with inner quotes doubled, and values are bound as
            // arguments. For example, {locale=fr} gives "locale" = ? with args [fr], while no
            // conditions select every row.
            val selection = conditions.keys.joinToString(" AND ") { "\"" + it.replace("\"", "\"\"") + "\" = ?" }
            val cursor = database.query(
                "\"" + table + "\"", null, selection.ifEmpty { null },
                conditions.values.toTypedArray().ifEmpty { null }, null, null, null
            )
            return cursor.use {
                val rows = ArrayList<CoreEntity>()
                while (it.moveToNext()) {
                    rows.add(CoreEntity(it.columnNames.associateWith { column -> it.getString(it.getColumnIndex(column)) }))
                }
                rows
            }
        } finally {
            database.close()
        }
    }
}
