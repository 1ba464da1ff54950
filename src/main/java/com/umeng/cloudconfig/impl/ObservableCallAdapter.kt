package com.umeng.cloudconfig.impl

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Adapts the entities of a query to the declared return type: a List return type takes all
 * entities, any other type the first one, and an [Observable] return type gets them pushed
 * through the [DataSource].
 */
internal class ObservableCallAdapter<T, R> private constructor(
    private val returnType: Type,
    private val rawType: Type,
    private val isObservable: Boolean
) : (Any?) -> Any?, EntityAdapter<T, R> {

    override fun adapt(dataSource: DataSource<T>): R {
        // This adapter is itself the (List<T>?) -> R mapping, so invoke decides the shape of the
        // result.
        return dataSource.observe(isObservable, rawType, this as (List<T>?) -> R)
    }

    override fun getResponseType(): Type {
        // rawType is List for both List<Foo> and Observable<List<Foo>>. Either one resolves to Foo
        // here.
        if (rawType == List::class.java) {
            var type = TypeUtils.getParameterType(returnType as ParameterizedType) // type argument of List<T> or Observable<List<T>>
            if (isObservable) {
                type = TypeUtils.getParameterType(type as ParameterizedType)  // List<T> -> T
            }
            type = TypeUtils.getRawType(type)
            return type
        }
        return rawType
    }

    override fun invoke(rawObject: Any?): Any? { // a List return type takes all entities, any other the first one
        val entities = rawObject as List<*>?
        if (rawType == List::class.java) {
            return entities
        }
        if (entities == null) {
            return null
        }
        // A null or empty entity list both give null for a single-entity return type.
        if (entities.isEmpty()) {
            return null
        }
        return entities[0]
    }


    companion object {
        @JvmStatic
        val FACTORY: EntityAdapter.Factory = object : EntityAdapter.Factory() {

            override fun get(returnType: Type, annotations: Array<out Annotation?>, cloudConfig: CloudConfig): EntityAdapter<*, *> {
                val rawType = TypeUtils.getRawType(returnType) // raw class of the return type, e.g. List or Observable

                val callAdapter: ObservableCallAdapter<*, *>
                // Other return types are kept as they are. For Observable the type argument
                // becomes rawType, so Observable<Foo> yields one Foo per emission.
                if (rawType != Observable::class.java) {
                    callAdapter = ObservableCallAdapter<Any, Any>(returnType, rawType, false)
                } else {
                    // A raw Observable is rejected because no entity type can be read from it.
                    if (returnType !is ParameterizedType) { //Observable<T>
                        throw IllegalStateException(
                            "Observable"
                                    + " return type must be parameterized as " + "Observable" + "<Foo> or " + "Observable" + "<? extends Foo>"
                        )
                    }
                    val entityParameterType = TypeUtils.getRawType(TypeUtils.getParameterType(returnType))
                    callAdapter = ObservableCallAdapter<Any, Any>(returnType, entityParameterType, true)  //Observable<T>
                }
                return callAdapter
            }
        }
    }
}
