package com.umeng.cloudconfig.impl

/**
 * The app's callback for unexpected failures, registered as a HeyCenter component.
 */
interface UnexpectedCallback
