/*
 * Request source and error handler that also builds an UpdateConfigRequest for each
 * UpdateConfigItem.
 */
package com.umeng.cloudconfig.impl;

import com.heytap.nearx.cloudconfig.bean.UpdateConfigItem;

public interface ConfigUpdateSource extends ConfigRequestSource, ConfigErrorHandler {
    UpdateConfigRequest createUpdateTask(UpdateConfigItem configItem);
}
