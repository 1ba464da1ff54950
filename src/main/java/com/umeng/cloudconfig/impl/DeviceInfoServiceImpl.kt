/*
 * Holds the context and logger it is built with and adds no behaviour.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

class DeviceInfoServiceImpl(val context: Context, val logger: Logger) : DeviceInfoService
