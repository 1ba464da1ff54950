/*
 * Set up through init, then notified with the queue tag of each failed request.
 */
package com.umeng.cloudconfig.impl;

import android.content.Context;

import java.util.Map;

public interface RetryPolicy {

    void init(CloudConfig cloudConfig, Context context, Map<String, String> map);

    void onRequestFailed(String queueTag);

}
