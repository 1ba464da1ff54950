package com.umeng.cloudconfig.impl

/**
 * The app-wide device information service.
 */
interface DeviceInfoService
