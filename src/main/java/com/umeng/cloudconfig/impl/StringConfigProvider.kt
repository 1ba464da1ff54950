/*
 * Answers type 2 config queries with the whole file read as text.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.QueryParams
import com.heytap.nearx.cloudconfig.bean.ConfigTrace
import java.io.File

/**
 * Type 2 config: the text of one file.
 */
class StringConfigProvider(trace: ConfigTrace) : EntityObjectProvider(trace) {
    /**
     * Null when no path is set or it is not a regular file; readText decodes as UTF-8.
     */
    override fun query(queryParams: QueryParams): String? =
        configPath?.let { File(it) }?.takeIf { it.isFile }?.readText()
}
