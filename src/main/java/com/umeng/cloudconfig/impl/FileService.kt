/*
 * Looked up by config id; null means no file is known for that id.
 */
package com.umeng.cloudconfig.impl

import java.io.File

/**
 * The current file (or folder) of each config that has been loaded.
 */
interface FileService {
    fun configFile(configId: String): File?
}
