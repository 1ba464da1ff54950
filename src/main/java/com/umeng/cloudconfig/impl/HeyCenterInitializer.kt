/*
 * Builds a HeyCenter from an optional HeyConfig, then separately builds a CloudConfig bound to
 * that center. createHeyCenter registers services on HeyCenter itself and components on the new
 * instance. It derives one SharedPreferences file and one database holder from the app id. It can
 * install a trace interceptor on the caller's OkHttpClient.Builder, and it queues DNS preload and
 * init tasks on a single thread pool. buildCloudConfig expects a center set up this way, because
 * it fetches the IRequestHandler service registered here. When a cloud product id is set, it wires
 * the resulting CloudConfig back into the center as request and response header hooks.
 */
package com.umeng.cloudconfig.impl

import android.content.Context
import com.heytap.nearx.okhttp.extension.HeyConfig
import com.heytap.nearx.okhttp3.OkHttpClient
import com.heytap.nearx.taphttp.core.HeyCenter
import com.heytap.nearx.taphttp.statitics.HttpStatHelper
import com.heytap.nearx.taphttp.statitics.TrackException

/**
 * HeyCenter 初始化器
 */
object HeyCenterInitializer {

    /**
     * 创建并初始化 HeyCenter 实例
     *
     * @param builder OkHttpClient.Builder
     * @param heyConfig HeyConfig 配置对象
     * @return HeyCenter 实例
     */
    fun createHeyCenter(builder: OkHttpClient.Builder, heyConfig: HeyConfig?): HeyCenter? {
        // A null config gives a null center rather than an error, so callers must handle a null
        // result. A config without a context is instead rejected with IllegalArgumentException.
        if (heyConfig == null) {
            return null
        }

        if (heyConfig.context == null) {
            throw IllegalArgumentException("ensure you have set correct application Context !!")
        }

        // One logger is shared by the center, the device-info service, the config component and
        // the trace interceptor, so a log hook set here reaches all of them.
        val logger = Logger(heyConfig.logLevel)
        heyConfig.logHook?.let { logger.setLogHook(it) }

        val heyCenter = HeyCenter(
            heyConfig.context,
            logger
        )

        logger.debug("", "config is $heyConfig")
        TrackException.initExceptionProcess(heyConfig.context, HttpStatHelper.APP_CODE)
        // addService is called on the HeyCenter type rather than on the new instance, unlike the
        // regComponent calls that follow.
        HeyCenter.addService(
            ServiceAgent::class.java,
            com.heytap.nearx.tap.ag()
        )
        HeyCenter.addService(
            IRequestHandler::class.java,
            com.heytap.nearx.tap.c()
        )
        HeyCenter.addService(
            DeviceInfoService::class.java,
            DeviceInfoServiceImpl(heyConfig.context, logger)
        )

        heyCenter.regComponent(
            ConfigComponent::class.java,
            ConfigComponentImpl(
                heyConfig.context,
                logger,
                NullSafe.toSafeString(heyConfig.heyTapId)
            )
        )
        val appId = if (heyConfig.appId.isEmpty()) {
            heyConfig.appId
        } else {
            "${heyConfig.appId}"
        }

        // Both the preferences file name and the database name come from this ComponentNames. The
        // same prefs object is later handed to both the stat helper and the DNS manager.
        val componentNames = ComponentNames(
            heyConfig.context,
            logger,
            heyConfig.appId
        )

        val prefs = heyConfig.context.getSharedPreferences(
            componentNames.prefsName(),
            Context.MODE_PRIVATE
        )
        val dbHolder = DbHolder.create(
            heyConfig.context,
            heyCenter.getLogger(),
            componentNames.databaseName(),
            appId
        )
        // HttpStatHelper is registered only when statistics are enabled, so this component is
        // absent from the center otherwise.
        if (heyConfig.statConfig.getEnable()) {
            heyCenter.regComponent(
                HttpStatHelper::class.java,
                HttpStatHelper(
                    heyCenter,
                    heyConfig.statConfig,
                    prefs
                )
            )
        }
        // A pool supplied in the config takes precedence; otherwise the center's IO pool runs both
        // the DNS preload and TapInitTask.
        val threadPool = heyConfig.threadPool ?: HeyCenter.getIOExcPool()
        val ipv6Env = IpSwitchEnv.getInstance()
        // ipv6Env is attached only when the switcher is on, but it is still passed to TapInitTask
        // in every case.
        if (heyConfig.iPv6Config.getUseIpv6Switcher()) {
            ipv6Env.attach(heyCenter)
        }
        // Stays null when tracing is off, and is passed to HttpDnsManager as null in that case.
        var domainTracker: TraceWrapperHolder? = null
        if (heyConfig.appTraceConfig.isEnabled()) {
            val traceConfigHolder: TraceSettings = com.heytap.nearx.tap.a.b_3.a(
                heyConfig.cloudProductId,
                logger
            )
            domainTracker = TraceWrapper(traceConfigHolder)
            // Every existing interceptor of the trace class is removed before one new one is
            // added. Reusing the same builder across calls therefore leaves exactly one such
            // interceptor instead of stacking them.
            val iter = builder.interceptors().iterator()
            while (iter.hasNext()) {
                val next = iter.next()
                if (next is com.heytap.nearx.okhttp.trace.a) {
                    iter.remove()
                }
            }
            builder.addInterceptor(
                com.heytap.nearx.okhttp.trace.a(
                    logger,
                    domainTracker
                )
            )
        }
        val httpConfig = heyConfig.httpDnsConfig
        // The DNS manager is built if either HTTP DNS or external DNS is enabled. It is registered
        // as the RetryCountComponent, which RetryHelper queries per host for connect-retry and 389
        // handling.
        if (httpConfig.isEnabled() || heyConfig.extDnsConf.isEnabled()) {
            val environment = heyConfig.apiEnv
            val httpDnsUrl = httpConfig.httpDnsUrl()

            val requestConfig = HttpDnsRequestConfig(environment, httpDnsUrl)
            val manager = HttpDnsManager(
                heyCenter,
                requestConfig,
                httpConfig,
                heyConfig.extDnsConf,
                dbHolder,
                prefs,
                domainTracker,
                threadPool
            )
            // The preload task is queued before the manager is registered as a component, so it
            // can run while the rest of this method is still executing.
            threadPool.execute(DnsPreloadTask(manager))

            heyCenter.regComponent(
                RetryCountComponent::class.java,
                manager
            )
        }
        threadPool.execute(
            TapInitTask(
                heyConfig,
                heyCenter,
                ipv6Env,
                logger
            )
        )
        // Both a null and an empty configured user agent fall back to the default value.
        if (heyConfig.defUserAgent.isNullOrEmpty()) {
            UserAgentSetter.setUserAgent(
                heyCenter,
                com.heytap.nearx.tap.ao.a()
            )
        } else {
            UserAgentSetter.setUserAgent(
                heyCenter,
                heyConfig.defUserAgent
            )
        }
        // The unexpected-error callback becomes a component only when the config supplies one.
        if (heyConfig.unexpectedCallback != null) {
            heyCenter.regComponent(
                UnexpectedCallback::class.java,
                heyConfig.unexpectedCallback
            )
        }

        return heyCenter
    }

    /**
     * 构建 CloudConfig 实例
     *
     * @param heyCenter HeyCenter 实例
     * @param heyConfig HeyConfig 配置对象
     * @return CloudConfig 实例
     */
    fun buildCloudConfig(heyCenter: HeyCenter, heyConfig: HeyConfig): CloudConfig? {
        val ipv6ConfigValue = heyConfig.iPv6Config
        val traceConfig = heyConfig.appTraceConfig
        val statConfig = heyConfig.statConfig
        val environment = heyConfig.apiEnv
        val productId = heyConfig.cloudProductId
        val region = heyConfig.cloudArea
        val cloudLogLvl = heyConfig.logLevel
        val channel = heyConfig.channelId
        val buildNumber = heyConfig.builderNum
        val context = heyCenter.getContext()

        var cloudConfig: CloudConfig? = null

        // A blank product id skips CloudConfig construction entirely. In that case the method
        // returns null and installs no header hooks.
        if (productId.isNotBlank()) {
            // The IRequestHandler service registered in createHeyCenter serves as CloudConfig's
            // HTTP client through RequestHandlerAdapter.
            val service = HeyCenter.getService(IRequestHandler::class.java) as IRequestHandler
            val requestHandler = RequestHandlerAdapter(service)

            val builder = CloudConfig.Builder()
                .setAreaCode(region)
                .setProductId(productId)
                .setEnv(
                    when (environment) {
                        // ApiEnv.DEV and ApiEnv.TEST both map to BuildEnv.TEST, and every other
                        // environment maps to BuildEnv.RELEASE.
                        ApiEnv.DEV, ApiEnv.TEST -> BuildEnv.TEST
                        else -> BuildEnv.RELEASE
                    }
                )
                .setLogLevel(cloudLogLvl)
                .setMatchParams(ApkBuildInfo(channel, buildNumber, null, null, 0x14))
                .setStatisticHandler(
                    StatisticAdapter(statConfig),
                    statConfig.getSampleRatio()
                )
                .setExceptionHandler(ExceptionHandlerImpl(heyCenter))
                .setHttpClient(requestHandler)

            // Declarations are chosen by the two flags. With both on, both declaration classes are
            // registered; with one on, only its own class is registered. With both off,
            // setApiDeclarations is never called.
            when {
                ipv6ConfigValue.getUseIpv6Switcher() && traceConfig.isEnabled() -> {
                    builder.setApiDeclarations(
                        IpSwitchApi(ipv6ConfigValue, traceConfig),
                        com.heytap.ipswitcher.config.c::class.java,
                        com.heytap.nearx.okhttp.trace.b::class.java
                    )
                }
                ipv6ConfigValue.getUseIpv6Switcher() -> {
                    builder.setApiDeclarations(
                        IpSwitchOnlyApi(ipv6ConfigValue),
                        com.heytap.ipswitcher.config.c::class.java
                    )
                }
                traceConfig.isEnabled() -> {
                    builder.setApiDeclarations(
                        TraceOnlyApi(traceConfig),
                        com.heytap.nearx.okhttp.trace.b::class.java
                    )
                }
            }

            cloudConfig = builder.build(context)
        }

        // Header hooks are added only when a CloudConfig was actually built, so they always hold a
        // non-null config.
        if (cloudConfig != null) {
            val responseInterceptor = ResponseHeaderInterceptor(
                cloudConfig,
                heyCenter,
                productId
            )
            heyCenter.addResponseHeaderInterceptors(responseInterceptor)
            heyCenter.addRequestHeaderHandle(RequestHeaderHandler(cloudConfig))
        }

        return cloudConfig
    }
}
