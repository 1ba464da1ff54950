// Stand-in for the retry SDK's component: how many connect retries a host allows.
package com.heytap.retry;

public interface a {
    int a(String host);
}
