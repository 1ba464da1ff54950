/*
 * Builds and caches one configuration instance per build key, loads config modules on demand, and
 * serves typed service interfaces through dynamic proxies. The nested Builder checks the product
 * id and fills in a default update URL. It then either returns a still-reachable instance from the
 * weakly held map or constructs a new one. Construction wires a ConfigStore into a
 * CloudConfigSource and starts loading the configured ids and the module ids of the API classes,
 * requesting a refresh once loading calls back. Proxies resolve each Method into a cached
 * ServiceMethod, while modules are created by the data provider factory, cached by id and
 * registered with the lazily built file service. Refresh requests are throttled by lastUpdateTime,
 * which is stamped only when a request actually starts.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import com.heytap.env.TestEnv
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor is private, so every instance comes from Builder.build. build always passes
 * mutable lists for both handler lists, and its cached-instance path relies on that when it casts
 * them to MutableList and appends.
 */
class CloudConfig private constructor(
    private val context: Context,
    private val env: BuildEnv,
    private val logger: Logger,
    private val statisticHandlers: List<StatisticHandler>,
    updateInterval: Int,
    private val exceptionHandlers: List<ExceptionHandler>,
    private val client: ConfigPathProvider,
    private val dataProviderFactory: DataProvider.Factory<out Any>,
    private val entityConverterFactory: EntityConverter.Factory,
    private val callAdapterFactories: List<EntityAdapter.Factory>,
    configIds: List<String>,
    apiClasses: List<Class<*>>,
    private val serviceMetadata: ServiceMetadata,
    private val productId: String,
    appVersion: String,
    cloudConfigUrl: String,
    private val matchConditions: ProcessInfo,
    private val debugMode: Boolean,
    private val cacheStrategy: CacheStrategy,
    moduleHook: ModuleHook
) : CloudConfigSdk {

    /**
     * Created on first access; both loadModuleInternal and create for a FileService interface go
     * through fileService, so the FileServiceImpl is built as soon as either of them runs.
     */
    private val fileServiceLazy = lazy { FileServiceImpl(this, logger) }
    private val fileService: FileServiceImpl
        get() {
            return fileServiceLazy.value
        }
    /**
     * Keyed by the reflected Method; only createServiceMethod writes it, under the instance lock,
     * so each method is parsed at most once per instance.
     */
    private val serviceMethodCache = ConcurrentHashMap<Method, ServiceMethod<Any>>()
    /**
     * Providers by module id; loadModule reuses an entry, while a remote update through
     * onConfigCheck builds a new provider and overwrites it.
     */
    private val moduleCache = ConcurrentHashMap<String, DataProvider<out Any>>()
    /**
     * Millisecond time of the last refresh that actually started; the initial 0 lets the first
     * throttle check pass, since the current time minus 0 exceeds both windows.
     */
    private var lastUpdateTime = 0L
    private val dirConfig = ConfigStore(context, productId, appVersion, matchConditions.toString(), logger, moduleHook)
    private val configManager = CloudConfigSource(this, productId, updateInterval, cloudConfigUrl, dirConfig, matchConditions, 0)
    /**
     * Set to true by the loading callback in the second init block and read through isRequesting;
     * nothing in this class sets it back to false.
     */
    private val isUpdating = AtomicBoolean(false)

    /**
     * Runs before the init block that starts config loading, because Kotlin runs initializers in
     * textual order, so the module hook is attached first. The CrashReporter check is repeated
     * under the class lock so that two concurrent constructions do not both install one.
     */
    init {
        val crashReporter = CrashReporter.getInstance()
        if (crashReporter == null) {
            synchronized(CrashReporter::class) {
                if (CrashReporter.getInstance() == null) {
                    CrashReporter.setInstance(CrashReporter(context, "2.1.4.1", 0))
                }
            }
        }

        moduleHook.attach(this, context, matchConditions.conditions())
    }

    companion object {

        /**
         * The values are weak references, so an instance with no outside references can be
         * collected, and Builder.build then creates a fresh one for that key.
         */
        private val ccMapHolder: Lazy<MutableMap<BuildKey, WeakReference<CloudConfig>>> = lazy(LinkedMapFactory())

        val ccMap
            get() = ccMapHolder.value

        /**
         * remoteUpdate is false here, so an existing cached provider for moduleId is returned as
         * is.
         */
        fun loadModule(cloudConfig: CloudConfig, moduleId: String, type: Int): DataProvider<out Any>? {
            return cloudConfig.loadModuleInternal(moduleId, type, false)
        }

        /**
         * Each class maps to the first element of its service info, which is used as its module
         * id; those configs are cached, then a throttled refresh is requested. A null or empty
         * array does nothing.
         */
        fun updateServiceClasses(cloudConfig: CloudConfig, array: Array<out Class<*>>?) {
            if (!array.isNullOrEmpty()) {
                val moduleIds = array.map {
                    cloudConfig.getServiceVersions(it).first
                }
                cloudConfig.configManager.cacheConfigs(moduleIds)
                cloudConfig.shouldRefresh()
            }
        }

    }

    /**
     * Collects the module id of each API class and loads them together with the explicit config
     * ids. The callback runs the supplied continuation before trying a throttled refresh, and it
     * fails pending requests when no refresh started. isUpdating is true after the callback on
     * either branch.
     */
    init {
        val cacheKey = ArrayList<String>(apiClasses.size)
        for (apiClass in apiClasses) {
            val serviceVersions = getServiceVersions(apiClass)
            val key = serviceVersions.first
            cacheKey.add(key)
        }
        configManager.loadConfigs(context, configIds, cacheKey) { configs, callback ->
            if (!isLogEnabled) {
                isUpdating.set(true)
                logDebug("on instance initialized before net check", "CloudConfig")
            }
            callback()
            val shouldUpdate = shouldRefresh()
            isUpdating.compareAndSet(false, true)
            if (!shouldUpdate) {
                configManager.failPendingRequests()
            }
        }
    }

    /**
     * Same lookup that loadModuleInternal uses, so both see the same tracked config object for an
     * id.
     */
    fun getConfig(configId: String) = configManager.traceConfig(configId)

    /**
     * notifyUpdate compares pushed versions against this same store version.
     */
    fun getConfigVersions() = Pair(productId, dirConfig.productVersion())

    /**
     * The cast is unchecked: T is chosen by the caller and is not checked against what the factory
     * returns.
     */
    fun <T> getRequestConverter(type: Type, annotation: Array<Annotation>)
            = entityConverterFactory.create(type, annotation, this) as EntityConverter<CoreEntity, T>

    /**
     * Only plain interfaces pass: classes, and interfaces that have super-interfaces, throw.
     * FileService and its subtypes receive the shared lazy FileServiceImpl. Any other interface
     * receives a proxy whose calls reach createServiceMethod through ServiceInvocationHandler.
     */
    fun <T> create(service: Class<T>): T {
        if (!service.isInterface) {
            throw IllegalArgumentException("API declarations must be interfaces.")
        } else if (service.interfaces.isNotEmpty()) {
            throw IllegalArgumentException("API interfaces must not extend other interfaces.")
        }

        return if (FileService::class.java.isAssignableFrom(service)) {
            fileService as T
        } else {
            Proxy.newProxyInstance(service.classLoader, arrayOf(service), ServiceInvocationHandler(this)) as T
        }
    }

    /**
     * Synchronized, with a 90000 ms throttle: if a refresh started at time t, a call at t+60000
     * only logs and returns. Past the window it refreshes only when the pushed version is higher,
     * e.g. 7 against a stored 5 refreshes, while 5 against 5 does not.
     */
    @Synchronized
    fun notifyUpdate(version: Int) {
        logDebug("notify Update :productId " + productId + ", new version " + version, "CloudConfig")
        val shouldUpdate = if (System.currentTimeMillis() - lastUpdateTime > 90000) true
        else {
            logError("you has already requested in last 90 seconds [Gateway version checker]", "Update($productId)")
            false
        }
        if (!shouldUpdate) return
        if (version > dirConfig.productVersion()) {
            refreshAllConfigs()
        }
    }

    /**
     * Uses a 120000 ms window. Because of the && short-circuit, no request is attempted inside the
     * window, and true means the window had passed and the source reported a started request.
     */
    fun shouldRefresh(): Boolean {
        val shouldUpdate = if (System.currentTimeMillis() - lastUpdateTime > 120000) true
        else {
            logError("you has already requested in last 90 seconds [Gateway version checker]", "Update($productId)")
            false
        }
        return shouldUpdate && refreshAllConfigs()
    }

    /**
     * lastUpdateTime moves only when the source reports that it started a request, so a declined
     * attempt does not delay the next allowed one.
     */
    private fun refreshConfigs(moduleIds: List<String>): Boolean {
        val requesting = configManager.startUpdateIfNeeded(context, moduleIds)
        if (requesting) {
            lastUpdateTime = System.currentTimeMillis()
        }
        return requesting
    }

    /**
     * Hands the source an empty id list rather than specific module ids.
     */
    private fun refreshAllConfigs() = refreshConfigs(ArrayList())

    /**
     * On a cache miss the generic return type is validated first: a type variable, a wildcard or a
     * void return throws IllegalArgumentException and nothing is cached, so each later call throws
     * again. Otherwise MethodParams is built and the annotated method parsed and stored.
     */
    @Synchronized
    internal fun createServiceMethod(method: Method): ServiceMethod<Any> {
        var serviceMethod = serviceMethodCache[method]
        if (null == serviceMethod) {
            val type = method.genericReturnType
            if (TypeUtils.hasUnresolvableType(type)) {
                throw java.lang.IllegalArgumentException("Method " + method + " return type must not include a type variable or wildcard: " + type)
            }
            if (type == Void.TYPE) {
                throw java.lang.IllegalArgumentException(method.toString() + " : Service methods cannot return void.")
            }
            val requestFactory = com.heytap.nearx.cloudconfig.bean.MethodParams.Builder(this, method).build()
            serviceMethod = AnnotatedServiceMethod.parse(this, method, requestFactory)
            serviceMethodCache[method] = serviceMethod
        }
        return serviceMethod!!
    }

    /**
     * Types 1, 2 and 3 expect Boolean, String and Number providers. When the cached entry is
     * missing or of another class, the module is reloaded with remoteUpdate true, which replaces
     * the cache entry. A matching provider is left alone, and any other type is only logged.
     */
    override fun onConfigCheck(configType: Int, configId: String, version: Int) {

        logDebug("NetWork configType:${configType},configId:${configId},version:${version}", "ConfigCheck")

        when (configType) {
            1 -> {
                val module = moduleCache[configId]
                if (module !is BooleanConfigProvider) {
                    loadModuleInternal(configId, 1, true)
                }
            }
            2 -> {
                val module = moduleCache[configId]
                if (module !is StringConfigProvider) {
                    loadModuleInternal(configId, 2, true)
                }
            }
            3 -> {
                val module = moduleCache[configId]
                if (module !is NumberConfigProvider) {
                    loadModuleInternal(configId, 3, true)
                }
            }
            else -> {
                logDebug("NewWork excation configType：${configType},configId:${configId},version:${version}", "ConfigCheck")
            }

        }

    }

    /**
     * Every handler gets each event in list order, including handlers that Builder.build appended
     * to a reused instance.
     */
    override fun reportEvent(context: Context, categoryId: String, eventId: String, map: Map<String, String>) {
        statisticHandlers.forEach {
            it.recordEvent(context, categoryId, eventId, map)
        }
    }

    /**
     * Same fan-out for errors; with no handler registered, the error is dropped here.
     */
    override fun onError(msg: String, throwable: Throwable) {
        exceptionHandlers.forEach {
            it.handleException(msg, throwable)
        }
    }

    /**
     * The first element of the pair serves as the module id throughout, in both init and
     * updateServiceClasses.
     */
    fun getServiceVersions(service: Class<*>): Pair<String, Int> = serviceMetadata.serviceInfo(service)

    /**
     * With factories [A, null, B], indexOf returns 1, so start is 2 and only B is asked. The
     * adapter it returns is cast to EntityAdapter<Any, Any>.
     */
    fun getCallAdapter(returnType: Type, annotation: Array<Annotation>): EntityAdapter<out Any, out Any> {
        require(returnType != null) { "returnType == null" }
        require(annotation != null) { "annotations == null" }
        // a null entry marks factories to skip; without one the search starts at 0
        val start = callAdapterFactories.indexOf<EntityAdapter.Factory?>(null) + 1
        val size = callAdapterFactories.size
        for (i in start until size) {
            @Suppress("UNCHECKED_CAST")
            return callAdapterFactories[i].get(returnType, annotation, this) as EntityAdapter<Any, Any>
        }
        val builder = StringBuilder("Could not locate call adapter for ")
        builder.append(returnType)
        builder.append(".\n")
        builder.append("  Tried:")
        val sizeAgain = callAdapterFactories.size
        for (i in start until sizeAgain) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Becomes true once the initial loading callback has run.
     */
    val isRequesting: Boolean
        get() = isUpdating.get()

    override val isTestEnv: Boolean
        get() = EnvUtils.isTestEnv(env)

    override val logConfig: Logger
        get() = logger

    override val httpClient: ConfigPathProvider
        get() = client

    /**
     * Reads the debugMode flag given to the constructor; the first loading callback checks it.
     */
    val isLogEnabled: Boolean
        get() = debugMode

    /**
     * With remoteUpdate false, a cached provider is returned. Otherwise a fresh provider is built
     * and cached, replacing any earlier one. A configType of 0 takes the requested type, and an
     * update check is started before the provider is built when the config reports it needs one.
     */
    private fun loadModuleInternal(moduleId: String, type: Int, remoteUpdate: Boolean): DataProvider<out Any>? {
        if (!remoteUpdate && moduleCache.containsKey(moduleId)) {
            return moduleCache[moduleId]
        }
        val config = configManager.traceConfig(moduleId)
        if (config.configType == 0) {
            config.configType = type
        }
        if (config.needsUpdate()) {
            configManager.checkConfigUpdate(context, moduleId)
        }

        val traceModule = dataProviderFactory.create(context, config)
        // Forwards id, version and path to the provider only when the state counts as existing or
        // successful; other state changes are ignored.
        config.setStateListener {
            if (com.heytap.nearx.cloudconfig.bean.ConfigState.isExist(config.state) || com.heytap.nearx.cloudconfig.bean.ConfigState.isSuccess(config.state)) {
                traceModule.onConfigChanged(config.configId, config.configVersion, config.configPath)
            }
        }
        // Registering here is what forces the lazy file service to be created.
        fileService.register(traceModule)
        moduleCache[moduleId] = traceModule
        return traceModule
    }

    private fun logDebug(message: Any, tag: String) {
        logger.debug("$tag($productId)", message.toString())
    }

    /**
     * Errors go out at warn level, tagged with the product id.
     */
    private fun logError(message: Any, tag: String) {
        logger.warn("$tag($productId)", message.toString())
    }

    /**
     * Also warn level, under a fixed tag; Builder.build uses it to report settings that differ
     * from those of a reused instance.
     */
    private fun logInfo(message: String) {
        logger.warn("CloudConfig($productId)", message)
    }

    /**
     * Collects settings over defaults. build either returns the live instance cached for the same
     * build key, merging handlers and API declarations into it, or creates and caches a new one.
     */
    class Builder {
        private var env: BuildEnv = BuildEnv.RELEASE
        private var logLevel: LogLevel = LogLevel.LEVEL_WARNING
        private var areaCode: AreaCode = AreaCode.CN
        private var apiClasses: Array<out Class<*>>? = null
        private var apiMatcher: ApiMatcher = ApiMatcher.defaultMatcher()
        private var cloudConfigUrl: String = ""
        private var productId: String = ""
        private var appVersion: String = ""
        private var configIds: Array<out String>? = null

        private var statisticHandler: StatisticHandler? = null
        private var statisticCacheSize = 100
        private var exceptionHandler: ExceptionHandler? = null

        private var dataProviderFactory: DataProvider.Factory<out Any> = DataProvider.defaultFactory()
        private var entityConverterFactory: EntityConverter.Factory = EntityConverters.defaultFactory()
        private var entityAdaptFactories: List<EntityAdapter.Factory> = listOf(ObservableCallAdapter.FACTORY)

        private var paramsBuilder: ApkBuildInfo = ApkBuildInfo()

        private var httpClient: ConfigPathProvider = ConfigPathProvider.defaultClient()
        private var cacheFactory: CacheStrategy = CacheStrategy.defaultStrategy()

        private var useCache: Boolean = false
        private var moduleHook: ModuleHook? = null

        private var logConfig: Logger.LogHook? = null

        fun setLogLevel(level: LogLevel) = apply {
            logLevel = level
        }

        fun setHttpClient(httpClient: ConfigPathProvider) = apply {
            this.httpClient = httpClient
        }

        fun setAreaCode(area: AreaCode) = apply {
            areaCode = area
        }

        /**
         * The classes are registered with the matcher only when it differs from the default
         * matcher, as build checks.
         */
        fun setApiDeclarations(match: ApiMatcher, vararg classes: Class<*>) = apply {
            apiClasses = classes
            apiMatcher = match
        }

        fun setExceptionHandler(exceptionHandler: ExceptionHandler) = apply {
            this.exceptionHandler = exceptionHandler
        }

        /**
         * The size is clamped into 1..100: 0 becomes 1, 500 becomes 100, and 40 stays 40.
         */
        fun setStatisticHandler(statisticHandler: StatisticHandler, cacheSize: Int) = apply {
            this.statisticHandler = statisticHandler
            statisticCacheSize = min(max(1, cacheSize), 100)
        }

        /**
         * A test env raises logging to verbose. A later setLogLevel can still override that, and
         * switching back to a release env does not lower it.
         */
        fun setEnv(env: BuildEnv) = apply {
            this.env = env
            if (EnvUtils.isTestEnv(env)) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
        }

        fun setMatchParams(params: ApkBuildInfo) = apply {
            paramsBuilder = params
        }

        fun setProductId(productId: String) = apply {
            this.productId = productId
        }

        fun setConfigIds(vararg configIds: String) = apply {
            this.configIds = configIds
        }

        /**
         * A blank product id, including whitespace only, throws before anything is cached.
         */
        fun build(context: Context): CloudConfig {
            if (productId.isBlank()) {
                throw java.lang.IllegalArgumentException("ensure you have set correct product id before use configs!")
            }

            // An explicitly set URL is kept. Otherwise a test env wins over the area code, the
            // area code picks the host, and /v2/checkUpdate is appended.
            if (cloudConfigUrl.isEmpty()) {
                val isTestEnv = EnvUtils.isTestEnv(env)
                val path = when {
                    isTestEnv -> TestEnv.cloudConfigUrl()
                    areaCode == AreaCode.EU -> "https://eu.config-host.example"
                    areaCode == AreaCode.SA -> "https://in.config-host.example"
                    areaCode == AreaCode.SEA -> "https://sgp.config-host.example"
                    else -> "https://cn.config-host.example"
                }
                cloudConfigUrl = "$path/v2/checkUpdate"
            }

            // Instances are shared per BuildKey, which is derived from the match params and the
            // product id; a cleared weak reference falls through to building a new instance.
            val buildKey = paramsBuilder.buildKey(productId)
            val reference = ccMap[buildKey]
            val ref = reference?.get()
            if (ref != null) {
                // Conflicting core settings are only logged, and the cached instance keeps its own
                // env, client and factories.
                if (env != ref.env) ref.logInfo("you have set different apiEnv with same cloudInstance[$productId], current env is ${ref.env}")
                if (httpClient != ref.client) ref.logInfo("you have set different httpClient with same cloudInstance[$productId], current httpClient is ${ref.client}")
                if (dataProviderFactory != ref.dataProviderFactory) ref.logInfo("you have set different dataProviderFactory with same cloudInstance[$productId]..")
                if (entityConverterFactory != ref.entityConverterFactory) ref.logInfo("you have set different entityConverterFactory with same cloudInstance[$productId]..")
                if (entityAdaptFactories != ref.callAdapterFactories) ref.logInfo("you have set different entityAdaptFactories with same cloudInstance[$productId]..")
                // The log hook and any new handlers are merged in, and a handler already present
                // by equals is not added again.
                logConfig?.let {
                    ref.logger.setLogHook(it)
                }
                statisticHandler?.let { if (!ref.statisticHandlers.contains(it)) (ref.statisticHandlers as MutableList).add(it) }
                exceptionHandler?.let { if (!ref.exceptionHandlers.contains(it)) (ref.exceptionHandlers as MutableList).add(it) }

                // Classes are registered only with a non-default matcher; either way their module
                // ids are then cached and a throttled refresh is requested.
                if (apiMatcher != ApiMatcher.defaultMatcher() && !apiClasses.isNullOrEmpty()) {
                    ref.serviceMetadata.register(apiMatcher, *(apiClasses as Array<Class<*>>))
                }
                updateServiceClasses(ref, apiClasses)
                ref.logger.warn("CloudConfig", "use cached cloudConfig Instance...")
                return ref
            }
            val logger = Logger(logLevel, "TapHttp.CloudConfig($productId)").apply {
                logConfig?.let {
                    setLogHook(it)
                }
            }
            val appContext = context.applicationContext
            // Without a custom handler, a DefaultStatisticHandler is used; the exception handler
            // list starts empty.
            val statisticHandlers: List<StatisticHandler> = if (statisticHandler != null) mutableListOf(statisticHandler!!) else mutableListOf(DefaultStatisticHandler(appContext, logger))
            val exceptionHandlers: List<ExceptionHandler> = if (exceptionHandler != null) mutableListOf(exceptionHandler!!) else ArrayList()
            val moduleIds = configIds?.toList() ?: ArrayList()
            val clazz = if (apiClasses != null) apiClasses!!.toMutableList() else ArrayList()
            val metadata = ServiceMetadata().apply {
                if (apiMatcher != ApiMatcher.defaultMatcher()) {
                    register(apiMatcher, *(apiClasses as Array<Class<*>>))
                }
            }
            val params = paramsBuilder
            val appInfo = AppInfo(context)
            val clientId = DeviceInfo.clientId(context) ?: ""
            val packageName = appInfo.packageName()
            val versionCode = appInfo.versionCode()
            val versionName = appInfo.versionName()
            // Trimmed and upper-cased, so " in " becomes "IN".
            val region = params.region.trim().toUpperCase()
            val channel = params.channelId
            val buildNumber = params.buildNo
            // Keeps the last four decimal digits, e.g. 12345 gives 2345.
            val romVersion = params.regionApi % 10000
            val customParams = params.customParams.toMap()
            val processInfo = ProcessInfo(clientId, region, packageName, versionCode, buildNumber, channel, versionName, romVersion, customParams)
            val cloudConfig = CloudConfig(
                appContext, env, logger, statisticHandlers, statisticCacheSize, exceptionHandlers, httpClient, dataProviderFactory, entityConverterFactory,
                entityAdaptFactories, moduleIds, clazz, metadata, productId, appVersion, cloudConfigUrl, processInfo,
                useCache, cacheFactory, moduleHook ?: DefaultModuleHook()
            )
            // Held weakly, so the caller's own reference is what keeps this instance available for
            // reuse.
            ccMap[buildKey] = WeakReference(cloudConfig)
            return cloudConfig
        }
    }

}
