// Stand-in for the HTTP SDK's trace settings factory: the settings of one product's tracing.
package com.heytap.nearx.tap.a;

import com.umeng.cloudconfig.impl.Logger;
import com.umeng.cloudconfig.impl.TraceSettings;

public final class b_3 {
    private b_3() {
    }

    public static TraceSettings a(String productId, Logger logger) {
        return new TraceSettings(productId, logger);
    }
}
