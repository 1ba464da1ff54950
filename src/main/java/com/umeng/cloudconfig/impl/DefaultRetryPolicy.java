/*
 * A fallback retry policy that retries nothing: init keeps only the config controller, and each
 * failed request just writes a fixed log line through that controller's logger.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

import java.util.Map;

public final class DefaultRetryPolicy implements RetryPolicy {

    private CloudConfig cloudConfig;

    @Override
    public final void init(CloudConfig cloudConfigCtrl, Context context, Map<String, String> map) {
        Checks.checkParameter(cloudConfigCtrl, "cloudConfigCtrl");
        Checks.checkParameter(context, "context");
        Checks.checkParameter(map, "map");
        // The context and map are checked but not kept.
        cloudConfig = cloudConfigCtrl;
    }

    @Override
    public final void onRequestFailed(String tag) {
        Checks.checkParameter(tag, "tag");
        CloudConfig cloudConfig = this.cloudConfig;
        // A failure before init, or one with no logger configured, passes silently.
        if (cloudConfig != null) {
            Logger logger = cloudConfig.getLogConfig();
            if (logger != null) {
                Logger.log(logger, "DefaultRetryPolicyTAG", "request failed.....default policy catch", null, null, 12);
            }
        }
    }
}
