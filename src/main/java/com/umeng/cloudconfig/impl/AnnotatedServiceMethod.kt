/*
 * Binds one API method to its config when it is parsed. parse picks the call adapter from the
 * method's generic return type and annotations, then picks the converter for the type that adapter
 * responds with. Each call builds a fresh ConfigObservable over the params and converter, gives it
 * the arguments, and returns what the adapter makes of it, so calls share no state.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import java.lang.reflect.Method

/**
 * A parsed API method: each call reads the config through a new [ConfigObservable] and adapts
 * the entities to the method's return type.
 */
internal class AnnotatedServiceMethod private constructor(
    private val cloudConfig: CloudConfig,
    private val params: MethodParams,
    private val converter: EntityConverter<CoreEntity, Any>,
    private val adapter: EntityAdapter<Any, Any>
) : ServiceMethod<Any>() {

    override fun call(args: Array<Any>): Any? =
        adapter.adapt(ConfigObservable(cloudConfig, params, converter).setArgs(args))

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun parse(cloudConfig: CloudConfig, method: Method, params: MethodParams): ServiceMethod<Any> {
            val adapter = cloudConfig.getCallAdapter(method.genericReturnType, method.annotations) as EntityAdapter<Any, Any>
            val converter = cloudConfig.getRequestConverter<Any>(adapter.getResponseType(), method.annotations)
            return AnnotatedServiceMethod(cloudConfig, params, converter, adapter)
        }
    }
}
