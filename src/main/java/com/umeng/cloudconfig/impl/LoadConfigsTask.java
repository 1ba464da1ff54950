/*
 * Runs the startup load for a CloudConfigSource. It registers the default ids, copies the asset
 * configs and adds them as local configs, merges the local config files, and then passes the
 * merged list and a LoadConfigsCallback to the callback. Asset copying comes first, so the copied
 * assets are in the ConfigStore when mergeLocalConfigs runs.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

import java.util.List;

final class LoadConfigsTask implements Runnable {

    final CloudConfigSource cloudConfigSource;
    final List defaultConfigs;
    final List localConfigs;
    final Context context;
    final Func2 callback;

    LoadConfigsTask(CloudConfigSource cloudConfigSource, List<String> defaultConfigs, Context context, List<String> localConfigs, Func2 callback) {
        this.cloudConfigSource = cloudConfigSource;
        this.defaultConfigs = defaultConfigs;
        this.context = context;
        this.localConfigs = localConfigs;
        this.callback = callback;
    }

    @Override
    public final void run() {
        CloudConfigSource.getConfigCache(this.cloudConfigSource).addConfigIds(this.defaultConfigs);
        List assetConfigs = CloudConfigSource.loadAssetConfigs(this.cloudConfigSource, this.context, this.localConfigs);
        CloudConfigSource.getConfigCache(this.cloudConfigSource).addLocalConfigs(assetConfigs);
        List updateConfigs = CloudConfigSource.loadLocalConfigs(this.cloudConfigSource);
        // The merged list reaches the cache only if the callback invokes the LoadConfigsCallback
        // it is given.
        this.callback.invoke(updateConfigs, new LoadConfigsCallback(updateConfigs, this));
    }
}
