// Stand-in for the app trace config declaration, read through CloudConfig.create.
package com.heytap.nearx.okhttp.trace;

import com.umeng.cloudconfig.impl.ConfigId;

@ConfigId("app_trace_config")
public interface b {
}
