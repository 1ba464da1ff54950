// Stand-in for the HTTP SDK's service agent, the app-wide ServiceAgent service.
package com.heytap.nearx.tap;

import com.umeng.cloudconfig.impl.ServiceAgent;

public final class ag implements ServiceAgent {
}
