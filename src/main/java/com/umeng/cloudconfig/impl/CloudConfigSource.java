/*
 * Acts as the config data source for one product. It seeds and queries a shared ConfigCache,
 * copies bundled asset configs into the ConfigStore, merges local configs and starts update
 * checks. loadConfigs queues a LoadConfigsTask that registers default ids, loads assets, merges
 * local files and then hands the result to the caller together with a step that applies it to the
 * cache. Update work goes through one ConfigUpdateHandler, which is built lazily and is given this
 * object. Errors are logged and forwarded to the CloudConfigSdk's onError.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

import android.content.Context;

import com.heytap.env.TestEnv;
import com.heytap.nearx.cloudconfig.bean.CheckUpdateConfigItem;
import com.heytap.nearx.cloudconfig.bean.ConfigData;
import com.heytap.nearx.cloudconfig.bean.ConfigTrace;
import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CloudConfigSource implements
        ConfigListener<ConfigData>, ConfigUpdateSource {

    public static final Companion Companion = new Companion((byte) 0);

    private final CloudConfigSdk cloudConfigSdk;
    
    private final String productId;
    
    private final int appCode;
    
    private final String cloudConfigUrl;
    
    private final ConfigStore configStore;
    
    private final ProcessInfo processInfo;

    private final Logger logger;

    /**
     * Built in the constructor from this source, the store and the logger; LoadConfigsTask and
     * LoadConfigsCallback reach it through getConfigCache.
     */
    private final ConfigCache configCache;

    /**
     * Read once from configStore at construction.
     */
    private int updateInterval;

    /**
     * Read only through getTaskHandler; until then, no ConfigRequester is made and no HTTP client
     * is fetched.
     */
    private final LazyValue lazyTaskHandler;

    private CloudConfigSource(CloudConfigSdk cloudConfigSdk, String productId, int appCode, String cloudConfigUrl,
            ConfigStore configStore, ProcessInfo processInfo) {
        this.cloudConfigSdk = cloudConfigSdk;
        this.productId = productId;
        this.appCode = appCode;
        this.cloudConfigUrl = cloudConfigUrl;
        this.configStore = configStore;
        this.processInfo = processInfo;
        // The logger must be set before configCache is built, because configCache is constructed
        // with it.
        this.logger = this.cloudConfigSdk.getLogConfig();
        this.updateInterval = this.configStore.getUpdateInterval();
        this.configCache = new ConfigCache(this, this.configStore, this.logger);
        // The update handler is created on first use.
        final class HandlerFactory extends LambdaBase implements Func0 {
            HandlerFactory() {
                super(0);
            }

            @Override
            public final Object invoke() {
                ConfigPathProvider service = cloudConfigSdk.getHttpClient();
                ConfigRequester requester = new ConfigRequester(service, logger, cloudConfigUrl, productId, processInfo);
                // The key is read when the handler is built, so a later change in the
                // test-environment flag does not reach the handler.
                String key = signatureKey();
                return new ConfigUpdateHandler(configStore, logger, configCache, service,
                        requester, key, CloudConfigSource.this);
            }
        }
        this.lazyTaskHandler = LazyUtil.lazy(new HandlerFactory());
    }

    public CloudConfigSource(CloudConfigSdk cloudConfigSdk, String productId, int appCode, String cloudConfigUrl,
            ConfigStore configStore, ProcessInfo processInfo, byte marker) {
        // The marker byte is ignored.
        this(cloudConfigSdk, productId, appCode, cloudConfigUrl, configStore, processInfo);
    }

    // Accessors used by LoadConfigsTask and LoadConfigsCallback.
    public static final ConfigCache getConfigCache(CloudConfigSource source) {
        return source.configCache;
    }

    public static final List loadAssetConfigs(CloudConfigSource source, Context context, List assetNames) {
        return source.copyAssetConfigs(context, assetNames);
    }

    public static final List loadLocalConfigs(CloudConfigSource source) {
        return source.requestUpdateConfigs();
    }

    /**
     * Casts the lazy value; the first call runs HandlerFactory.invoke.
     */
    private final ConfigUpdateHandler getTaskHandler() {
        return (ConfigUpdateHandler) this.lazyTaskHandler.getValue();
    }

    private final void logMessage(Object obj, String tag) {
        // String.valueOf turns a null obj into "null" instead of throwing.
        Logger.log(this.logger, tag, String.valueOf(obj), null, null, 12);
    }

    /**
     * Unzips and checks each named asset, then copies the valid ones by item.getConfigType(): 1 to the
     * database dir, 2 to the file dir, 3 to the ZipFile dir. Valid items with any other value are
     * not copied but are still returned. Invalid results are only logged. The first exception ends
     * the loop, and the items added before it are still returned.
     */
    private final List<ConfigData> copyAssetConfigs(Context context, List<String> assetNames) {
        List<ConfigData> configs = new ArrayList<>();
        try {
            for (String assetName : assetNames) {
                // Each name is opened from the APK assets and unzipped with signatureKey();
                // TraceConfigFunction lets the unzip task look up trace state in configCache.
                UnzipResult result = new AssetConfigUnzipTask(this.configStore, context.getAssets().open(assetName), signatureKey(), new TraceConfigFunction()).process();
                if (result.isValid()) {
                    StringBuilder append;
                    ConfigData item = result.getConfigItem();
                    // A valid result is expected to carry its item; if it does not,
                    // Checks.throwNpe is called before the switch dereferences it.
                    if (item == null) {
                        Checks.throwNpe();
                    }
                    switch (item.getConfigType()) {
                        case 1:
                            append = new StringBuilder().append("Local unzip ConfigItem[");
                            item = result.getConfigItem();
                            logMessage(append.append(item != null ? item.getConfigId() : null).append("] and copy to database dir: ").append(result).toString(), "Asset");
                            new DatabaseCopyTask(this.configStore, result, null).process();
                            break;
                        case 2:
                            append = new StringBuilder().append("Local unzip ConfigItem[");
                            item = result.getConfigItem();
                            logMessage(append.append(item != null ? item.getConfigId() : null).append("] and copy to file dir: ").append(result).toString(), "Asset");
                            new FileCopyTask(this.configStore, result, null).process();
                            break;
                        case 3:
                            append = new StringBuilder().append("Local unzip ConfigItem[");
                            item = result.getConfigItem();
                            logMessage(append.append(item != null ? item.getConfigId() : null).append("] and copy to ZipFile dir: ").append(result).toString(), "Asset");
                            new ZipFileCopyTask(this.configStore, result, null).process();
                            break;
                    }
                    // Added for every valid result, whatever its type.
                    configs.add(result.getConfigItem());
                } else {
                    StringBuilder append2 = new StringBuilder().append("Local ConfigItem[");
                    ConfigData item = result.getConfigItem();
                    String configId = null;
                    if (item != null) {
                        configId = item.getConfigId();
                    }
                    logMessage(append2.append(configId).append("] ,").append(result).append(" taskName:LocalSourceCloudTask checkFileFailed").toString(), "Asset");
                }
            }
        } catch (Exception e) {
            logMessage("copy default assetConfigs failed: " + e, "Asset");
            String message = e.getMessage();
            // Falls back to a fixed text when the exception has no message, so onError never gets
            // a null message from here.
            if (message == null) {
                message = "copy default assetConfigs failed: ";
            }
            this.cloudConfigSdk.onError(message, e);
        }
        return configs;
    }

    private final List<ConfigData> requestUpdateConfigs() {
        List<ConfigData> configs;
        logMessage("checkout local configFile and do merge when duplicated ... processName -> " + this.processInfo.getProcessName(), "DataSource");
        try {
            configs = this.configStore.mergeLocalConfigs();
        } catch (Exception e) {
            logMessage("checkUpdateRequest failed, reason is " + e, "Request");
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            this.cloudConfigSdk.onError(message, e);
            // A failed merge is reported to the SDK with an empty message if none is set, and the
            // caller still gets an empty list.
            configs = new ArrayList<>();
        }
        logMessage("clean old cloud config and rest is " + configs, "DataSource");
        return configs;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(byte marker) {
            this();
        }
    }

    /**
     * Delegates to configCache.trace; TraceConfigFunction also calls this during asset unzipping.
     */
    public final ConfigTrace traceConfig(String configId) {
        Checks.checkParameter(configId, "configId");
        return this.configCache.trace(configId);
    }

    public final void cacheConfigs(List<String> configList) {
        Checks.checkParameter(configList, "configList");
        // Registered ids become candidates for startUpdateIfNeeded, which reads
        // configCache.getConfigIds.
        this.configCache.addConfigIds(configList);
    }

    /**
     * Returns false, and queues nothing, when none of the keys are already in configCache. An
     * empty key list stands for every id in configCache.
     * Otherwise it queues one update task for the overlap and returns true before that task runs.
     */
    public final boolean startUpdateIfNeeded(Context context, List<String> keyList) {
        Checks.checkParameter(context, "context");
        Checks.checkParameter(keyList, "keyList");
        // Example: keyList [a, b] with cached ids [b, c] gives [b]; an empty keyList gives [b, c].
        List requested = keyList.isEmpty() ? this.configCache.getConfigIds() : CollectionHelper.intersect(keyList, this.configCache.getConfigIds());
        if (requested.isEmpty()) {
            return false;
        }
        logMessage("start request update configs " + requested, "Request(" + this.productId + ")");
        // The handler is created here if no earlier call has created it.
        ConfigUpdateHandler taskHandler = getTaskHandler();
        List keys = CollectionHelper.toList(requested);
        TaskExecutor.Executor.execute(new ConfigUpdateHandler.Task(taskHandler, keys, context));
        return true;
    }

    @Override
    public final UpdateConfigRequest createUpdateTask(UpdateConfigItem updateConfigItem) {
        Checks.checkParameter(updateConfigItem, "configItem");
        String configCode = updateConfigItem.getConfig_code();
        // config_code, type and version are each required; if one is null, Checks.throwNpe is
        // called before the request is built.
        if (configCode == null) {
            Checks.throwNpe();
        }
        Integer type = updateConfigItem.getType();
        if (type == null) {
            Checks.throwNpe();
        }
        Integer version = updateConfigItem.getVersion();
        if (version == null) {
            Checks.throwNpe();
        }
        // Logs each String the request passes to it under the tag TASK.
        final class UpdateConfigCallback extends LambdaBase implements Callback {
            UpdateConfigCallback() {
                super(1);
            }

            @Override
            public final Object invoke(Object obj) {
                String message = (String) obj;
                Checks.checkParameter(message, "it");
                logMessage(message, "TASK");
                return Unit.INSTANCE;
            }
        }
        // Combines this source's appCode with the item's code, type and version and the process's
        // update conditions and params; the SDK, configCache and the callback are also handed to
        // the request.
        return UpdateConfigRequest.Builder.create(this.appCode, configCode, type, version, this.processInfo.getUpdateConditions(), this.processInfo.getUpdateParams(), this.cloudConfigSdk, this.configCache, new UpdateConfigCallback());
    }

    public final void failPendingRequests() {
        // Marks every cached id as failed with the same fixed codes and an IllegalStateException,
        // whether or not a request for it was outstanding.
        for (String configId : this.configCache.getConfigIds()) {
            Checks.checkExpression(configId, "it");
            this.configCache.onConfigFailed(0, configId, -4, new IllegalStateException("request configs failed [timeInterval or network Useless] when checking update.."));
        }
    }

    public final void checkConfigUpdate(final Context context, final String configId) {
        Checks.checkParameter(context, "context");
        Checks.checkParameter(configId, "configId");
        // Only ids whose stored version is zero or lower are checked, and only when
        // UpdateRateLimiter does not limit that id; otherwise the call does nothing.
        if (ConfigStore.getVersion(this.configStore, configId) <= 0) {
            if (!UpdateRateLimiter.Limiter.getInstance().isLimited(configId)) {
                TaskExecutor.Executor.execute(new Runnable() {
                    @Override
                    public final void run() {
                        // Checks this one id on the executor and builds the handler there if it
                        // does not exist yet.
                        getTaskHandler().checkUpdate(context, CollectionHelper.listOf(new CheckUpdateConfigItem[]{new CheckUpdateConfigItem(configId, 0, null, 4, null)}));
                    }
                });
            }
        }
    }

    @Override
    public final void reportEvent(Context context, String categoryId, String eventId, Map<String, String> map) {
        Checks.checkParameter(context, "context");
        Checks.checkParameter(categoryId, "categoryId");
        Checks.checkParameter(eventId, "eventId");
        Checks.checkParameter(map, "map");
        this.cloudConfigSdk.reportEvent(context, categoryId, eventId, map);
    }

    public final void loadConfigs(Context context, List<String> localConfigs, List<String> defaultConfigs, Func2<? super List<ConfigData>, ? super Func0<Unit>, Unit> callback) {
        Checks.checkParameter(context, "context");
        Checks.checkParameter(localConfigs, "localConfigs");
        Checks.checkParameter(defaultConfigs, "defaultConfigs");
        Checks.checkParameter(callback, "callback");
        // localConfigs are the asset names to unzip and defaultConfigs are the ids to register;
        // the work runs later as a LoadConfigsTask on TaskExecutor.
        TaskExecutor.Executor.execute(new LoadConfigsTask(this, defaultConfigs, context, localConfigs, callback));
    }

    @Override
    public final void onConfigLoaded(ConfigData result) {
        Checks.checkParameter(result, "result");
        // Tells the update handler that this id has been loaded, creating the handler if this is
        // its first use.
        getTaskHandler().onConfigUpdated(result.getConfigId());
    }

    public final void reportConfigStatus(String configId, int configType, int version) {
        Checks.checkParameter(configId, "configId");
        // The SDK takes the type before the id, so keep this argument order.
        this.cloudConfigSdk.onConfigCheck(configType, configId, version);
    }

    private final String signatureKey() {
        // AssetConfigUnzipTask and ConfigUpdateHandler both receive this key; the test environment
        // uses its own key from TestEnv instead of the built-in constant.
        if (this.cloudConfigSdk.isTestEnv()) {
            return TestEnv.cloudConfigSignatureKey();
        }
        return "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da";
    }

    @Override
    public final void logError(String msg, Throwable throwable) {
        Checks.checkParameter(msg, "msg");
        Checks.checkParameter(throwable, "throwable");
        this.cloudConfigSdk.onError(msg, throwable);
    }

    @Override
    public final void onConfigLoadFailure(Throwable t) {
        Checks.checkParameter(t, "t");
        // Only logs; unlike logError, it does not call the SDK's onError.
        logMessage("on config Data loaded failure: " + t, "DataSourceManager");
    }
    
    /**
     * Adapts traceConfig to the one-argument Callback that AssetConfigUnzipTask takes.
     */
    private final class TraceConfigFunction extends LambdaBase implements Callback {
        TraceConfigFunction() {
            super(1);
        }

        @Override
        public final Object invoke(Object obj) {
            String configId = (String) obj;
            Checks.checkParameter(configId, "configId");
            return CloudConfigSource.this.traceConfig(configId);
        }
    }
}
