package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.b
import java.io.File

/**
 * Type 3 config: the folder that its zip was unpacked into.
 */
class NumberConfigProvider(trace: b) : EntityDataProvider(trace) {
    override fun query(queryParams: QueryParams): File? =
        configPath?.let { File(it) }?.takeIf { it.exists() }
}
