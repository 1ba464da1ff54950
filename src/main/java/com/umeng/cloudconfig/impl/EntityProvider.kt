package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.b
import java.io.File

/**
 * A provider that answers queries. It starts from the path the trace holds when it is made.
 */
abstract class EntityProvider<T>(trace: b) : DataProvider<T> {
    override val configId: String = trace.configId

    @Volatile
    protected var configPath: String? = trace.configPath

    override fun onConfigChanged(configId: String, version: Int, configPath: String?) {
        this.configPath = configPath
    }

    abstract fun query(queryParams: QueryParams): T?
}

/** Rows of a config database. */
abstract class EntityListProvider(trace: b) : EntityProvider<List<CoreEntity>>(trace)

/** The text of a config file. */
abstract class EntityObjectProvider(trace: b) : EntityProvider<String>(trace)

/** The folder of an unpacked config. */
abstract class EntityDataProvider(trace: b) : EntityProvider<File>(trace)
