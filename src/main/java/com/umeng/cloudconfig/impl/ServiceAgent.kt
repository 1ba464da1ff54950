package com.umeng.cloudconfig.impl

/**
 * The HTTP SDK's service agent, registered as an app-wide service.
 */
interface ServiceAgent
