/*
 * Looks up the config's entities through a provider module chosen by the config's id and type, and
 * hands them to an adapter. Call arguments set by setArgs reach the method's parameter handlers,
 * which fill the query parameters before the provider runs. When not observed, observe queries
 * once. When observed, it registers as an observer on the config bean: each config event reaches
 * invoke, which may emit into a lazily built Observable, and each emission runs a fresh query
 * through the adapter. A shared fired flag records that something was emitted. Unsubscribing
 * removes the observer.
 */
package com.umeng.cloudconfig.impl

import com.heytap.nearx.cloudconfig.bean.ConfigState
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import com.heytap.nearx.cloudconfig.bean.MethodParams
import com.heytap.nearx.cloudconfig.bean.QueryParams
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Queries the entities of a config method and, when observed, pushes them again on config events.
 */
internal class ConfigObservable<T>(
    private val cloudConfig: CloudConfig,
    private val methodParams: MethodParams,
    private val entityConverter: EntityConverter<CoreEntity, T>
) : ErrorHandler, (Int) -> Unit, DataSource<T> {
    private var args: Array<Any>? = null
    /**
     * Must run before any query whose handlers need arguments; it returns this so it can be
     * chained.
     */
    fun setArgs(args: Array<Any>): ConfigObservable<T> {
        this.args = args
        return this
    }
    override fun onError(e: Throwable) {
        observable.onError(e)
    }

    override fun <R> observe(isObservable: Boolean, entityType: Type, adapter: (List<T>?) -> R): R {
        if (!isObservable) {
            return adapter.invoke(query(entityType))
        }
        // Registration makes config events reach invoke, which decides whether subscribers receive
        // a new query.
        configBean.registerObserver(this)
        // Every emission runs a new query. A null result reports the bean's error message through
        // onError and maps to null.
        return observable.observeOn(TaskExecutor.getInstance()).map {
            val entities = query(entityType)
            if (entities == null) {
                onError(IllegalStateException(configBean.getErrorMessage()))
                null
            } else {
                adapter.invoke(entities)
            }
        } as R
    }

    private val configBean = cloudConfig.getConfig(methodParams.getConfigId())

    /**
     * A success event always fires. Other events are dropped if no request is running or something
     * has already fired. Otherwise an existing config fires only when logging is disabled, and a
     * failure always fires.
     */
    override fun invoke(event: Int) {
        cloudConfig.logConfig.debug("Observable", "do real invoke ...")
        when {
            ConfigState.isSuccess(event) || configBean.isSuccessState(event) -> {//success
                fireEvent("fireEvent when success $event...")
            }
            !cloudConfig.isRequesting||fired.get() -> {//useless
                cloudConfig.logConfig.debug("Observable", "on invoke fired useless.. $event")
            }
            ConfigState.isExist(event) && !cloudConfig.isLogEnabled -> {//no fire exist
                fireEvent("fireEvent when no fired exist $event...")
            }
            ConfigState.isFailed(event) -> {//failed
                fireEvent("fireEvent when no fired failed $event...")
            }
            else -> {
                cloudConfig.logConfig.debug("Observable", "on invoke miss.. $event")
            }
        }
    }

    /**
     * Set after the first emission, so later exist or failed events are ignored while success
     * events still fire.
     */
    private val fired = AtomicBoolean(false)
    private val observable: Observable<String> by lazy {
        // At subscribe time the bean's current state is checked, so a subscriber gets a result
        // that was already there before it subscribed.
        Observable.Creator.create({ subscriber ->
            val event = configBean.getState()
            when {
                cloudConfig.isRequesting && (ConfigState.isExist(event) || ConfigState.isFailed(event)) -> {
                    fireEvent("fireEvent when subscribe $event")
                }
                !cloudConfig.isRequesting && (ConfigState.isSuccess(event) || ConfigState.isFailed(event)) -> {
                    fireEvent("fireEvent when subscribe with result $event")
                }
                else -> {
                    if (!cloudConfig.isRequesting) {
                        cloudConfig.logConfig.debug("Observable", "onSubscribe miss.. $event")
                    }
                }
            }

        }, {
            // Runs on unsubscribe and stops this instance from getting further config events.
            configBean.unregisterObserver(this@ConfigObservable)
            cloudConfig.logConfig.debug("Observable", "unregister self...........")

        })
    }

    private fun fireEvent(msg: String) {
        // The emitted string is never read; it only triggers the re-query in observe's map.
        observable.emit("")
        fired.set(true)
        cloudConfig.logConfig.debug("Observable", msg)

    }

    /**
     * Declared after configBean because properties initialise in declaration order and this one
     * reads the bean's config type.
     */
    private val provider = CloudConfig.loadModule(cloudConfig, methodParams.getConfigId(), configBean.getConfigType()) as EntityProvider<Any>

    private fun query(rawType: Type): List<T>? {
        if (methodParams == null) return null
        var defaultValue: Any? = null
        try {
            val dataParams = QueryParams(rawType)
            // arguments are consumed only by the handlers that are present
            var argIndex = 0
            // The argument index advances only for non-null handlers. For example, handlers [h0,
            // null, h2] with args [a, b] give h0 a and h2 b.
            methodParams.getParamHandlers()?.forEach { handler ->
                if (handler != null) {
                    var value : Any? = null
                    if (args != null) {
                        value= args!![argIndex++]
                    }
                    handler.handle(dataParams, value)
                }
            }

            // Headers, and config params below, are rewritten in place by the converter's
            // convertQuery when it is a QueryConverter.
            if (!dataParams.getHeaders().isNullOrEmpty() && entityConverter is QueryConverter<*, *>) {
                val headers = (entityConverter as QueryConverter<Map<String, String>, Map<String, String>>).convertQuery(dataParams.getHeaders())
                dataParams.getHeaders().clear()
                dataParams.getHeaders().putAll(headers as Map<out String, String>)
            }
            if (!dataParams.getConfigParams().isNullOrEmpty() && entityConverter is QueryConverter<*, *>) {
                val configParams = (entityConverter as QueryConverter<Map<String, String>, Map<String, String>>).convertQuery(dataParams.getConfigParams())
                dataParams.getConfigParams().clear()
                dataParams.getConfigParams().putAll(configParams as Map<out String, String>)
            }

            defaultValue = dataParams.getDefaultValue()
            cloudConfig.logConfig.info("TAG: DataProvider", "ConfigID：${methodParams.getConfigId()} ConfigType：${configBean.getConfigType()} provider：${provider.javaClass.name}")

            when (provider) {
                is EntityListProvider -> {
                    // Each result is converted to T. An empty result falls back to the default
                    // value from the query params.
                    val entities = CollectionHelper.toList(provider.query(dataParams)).map { entityConverter.convert(it as CoreEntity)!! }
                    if (entities.isEmpty()) {
                        return dataParams.getDefaultValue().toEntityList()
                    }
                    return entities
                }
                is EntityObjectProvider -> return provider.query(dataParams).toEntityList()
                is EntityDataProvider -> return provider.query(dataParams).toEntityList()
            }
            // A provider of any other kind yields an empty list, not null.
            return emptyList()
        } catch (e: Exception) {
            cloudConfig.logConfig.info("Query", "query entities failed , reason is $e")
        }
        // Reached only after an exception. It returns the default value if it was read before the
        // failure, otherwise null.
        return defaultValue.toEntityList()
    }

    /**
     * Null stays null, a List is cast as it is, and any other value is wrapped in a one-element
     * list.
     */
    private fun <T> Any?.toEntityList(): List<T>? {
        if (this == null) {
            return null
        }
        return if (this is List<*>) {
            this as List<T>
        } else {
            listOf(this) as List<T>
        }
    }

}
