/*
 * Deferred step passed to the load callback; invoking it applies the merged config list to the
 * source's ConfigCache and returns Unit.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

import java.util.List;

final class LoadConfigsCallback extends LambdaBase implements Func0 {

    final List configs;
    final LoadConfigsTask task;

    LoadConfigsCallback(List configs, LoadConfigsTask task) {
        super(0);
        this.configs = configs;
        this.task = task;
    }

    @Override
    public final Object invoke() {
        CloudConfigSource.getConfigCache(task.cloudConfigSource).applyConfigs(configs);
        return Unit.INSTANCE;
    }
}
