/*
 * Routes proxy calls. Methods declared on Object run against the handler itself; all others go to
 * CloudConfig's cached ServiceMethod for that Method, with null args replaced by an empty array.
 */
package com.umeng.cloudconfig.impl

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

class ServiceInvocationHandler internal constructor(private val cloudConfig: CloudConfig) : InvocationHandler {

    private val emptyArgs = arrayOfNulls<Any>(0)

    override fun invoke(proxy: Any, method: Method, args: Array<Any>?): Any? {
        if (method.declaringClass == Any::class.java) {
            return method.invoke(this, *(args ?: emptyArgs))
        }

        return cloudConfig.createServiceMethod(method).call(args ?: emptyArgs as Array<Any>)
    }

}
