/*
 * Holds, for one reflected API method, the config id from CloudConfig.getServiceVersions and one
 * handler per parameter. Each handler takes the argument at its position in a call and writes it
 * into a QueryParams.
 */
package com.heytap.nearx.cloudconfig.bean

import com.umeng.cloudconfig.impl.CloudConfig
import com.umeng.cloudconfig.impl.DefaultValue
import com.umeng.cloudconfig.impl.QueryCondition
import java.lang.reflect.Method

/**
 * The config an API method reads and a handler for each of its annotated parameters.
 */
class MethodParams private constructor(private val configId: String, private val paramHandlers: Array<ParamHandler?>) {

    fun getConfigId() = configId

    fun getParamHandlers(): Array<ParamHandler?> = paramHandlers

    /** Puts one argument into the query. */
    fun interface ParamHandler {
        fun handle(params: QueryParams, value: Any?)
    }

    class Builder(private val cloudConfig: CloudConfig, private val method: Method) {
        /**
         * A parameter with a query condition adds column = argument, one with a default value
         * gives that; a parameter with neither takes its argument and leaves the query as it is.
         */
        fun build(): MethodParams {
            // parameterAnnotations has one array per parameter, so the handler array lines up with
            // the argument positions, and the first QueryCondition or DefaultValue on a parameter
            // wins. Example: forLocale("fr") puts locale=fr into the config params, while a null
            // argument adds no condition.
            val handlers = method.parameterAnnotations.map { annotations ->
                annotations.firstNotNullOfOrNull { annotation ->
                    when (annotation) {
                        is QueryCondition -> ParamHandler { params, value ->
                            if (value != null) params.getConfigParams()[annotation.value] = value.toString()
                        }
                        is DefaultValue -> ParamHandler { params, value -> params.setDefaultValue(value) }
                        else -> null
                    }
                } ?: ParamHandler { _, _ -> }
            }.toTypedArray<ParamHandler?>()
            return MethodParams(cloudConfig.getServiceVersions(method.declaringClass).first, handlers)
        }
    }
}
