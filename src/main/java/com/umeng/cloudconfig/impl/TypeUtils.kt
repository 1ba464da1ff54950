/*
 * Reflection helpers that walk java.lang.reflect.Type trees to test and strip generic information.
 */
package com.umeng.cloudconfig.impl

import java.lang.reflect.GenericArrayType
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object TypeUtils {

    /**
     * Recurses through type arguments and array components; type variables and wildcards fall to
     * else, so List<T> is unresolvable while List<String> is not. Null also counts as
     * unresolvable.
     */
    @JvmStatic
    fun hasUnresolvableType(type: Type?): Boolean = when (type) {
        is Class<*> -> false
        is ParameterizedType -> type.actualTypeArguments.any { hasUnresolvableType(it) }
        is GenericArrayType -> hasUnresolvableType(type.genericComponentType)
        else -> true
    }

    /**
     * The first type argument.
     */
    @JvmStatic
    fun getParameterType(type: ParameterizedType): Type = type.actualTypeArguments[0]

    /**
     * A generic array maps to the class of an empty array of its raw component, e.g.
     * List<String>[] gives the class of List[]; variables and wildcards throw.
     */
    @JvmStatic
    fun getRawType(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is GenericArrayType -> java.lang.reflect.Array.newInstance(getRawType(type.genericComponentType), 0).javaClass
        else -> throw IllegalArgumentException("unexpected type $type")
    }
}
