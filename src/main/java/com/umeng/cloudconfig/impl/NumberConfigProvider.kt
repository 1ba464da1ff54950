/*
 * Answers type 3 config queries with the File of the folder its package was unpacked into.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import java.io.File

/**
 * Type 3 config: the folder that its zip was unpacked into.
 */
class NumberConfigProvider(trace: ConfigTrace) : EntityDataProvider(trace) {
    /**
     * Null while no configPath is set or once the folder no longer exists.
     */
    override fun query(queryParams: QueryParams): File? =
        configPath?.let { File(it) }?.takeIf { it.exists() }
}
