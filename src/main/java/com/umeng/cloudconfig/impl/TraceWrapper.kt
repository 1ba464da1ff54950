/*
 * Collects trace records in memory as space-joined strings, for the product its settings name.
 */
package com.umeng.cloudconfig.impl

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the traced calls of the product its settings name, as "host code costMillis" lines.
 */
class TraceWrapper(val settings: TraceSettings) : TraceWrapperHolder {
    /**
     * Copy-on-write list, so records can be added while another thread reads them.
     */
    val records = CopyOnWriteArrayList<String>()

    override fun record(host: String, code: Int, costMillis: Long) {
        records.add("$host $code $costMillis")
    }
}
