package com.heytap.nearx.cloudconfig.bean

/**
 * One row of a config: its columns and their text.
 */
class CoreEntity(val data: Map<String, String?>)
