/*
 * One API method's call: takes the arguments, may return null.
 */
package com.umeng.cloudconfig.impl

abstract class ServiceMethod<T> {
    abstract fun call(args: Array<Any>): T?
}
