/*
 * Base of the providers that answer queries. It holds the config id and the current path;
 * onConfigChanged replaces the path and query implementations read it.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import java.io.File

/**
 * A provider that answers queries. It starts from the path the trace holds when it is made.
 */
abstract class EntityProvider<T>(trace: ConfigTrace) : DataProvider<T> {
    override val configId: String = trace.configId

    /**
     * Volatile because onConfigChanged and query may run on different threads.
     */
    @Volatile
    protected var configPath: String? = trace.configPath

    /**
     * Only the path is kept; the id and version passed in are not checked, and a null path clears
     * it.
     */
    override fun onConfigChanged(configId: String, version: Int, configPath: String?) {
        this.configPath = configPath
    }

    abstract fun query(queryParams: QueryParams): T?
}

/** Rows of a config database. */
abstract class EntityListProvider(trace: ConfigTrace) : EntityProvider<List<CoreEntity>>(trace)

/** The text of a config file. */
abstract class EntityObjectProvider(trace: ConfigTrace) : EntityProvider<String>(trace)

/** The folder of an unpacked config. */
abstract class EntityDataProvider(trace: ConfigTrace) : EntityProvider<File>(trace)
