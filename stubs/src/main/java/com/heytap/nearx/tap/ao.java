// Stand-in for the HTTP SDK's default user agent.
package com.heytap.nearx.tap;

public final class ao {
    private ao() {
    }

    public static String a() {
        String agent = System.getProperty("http.agent");
        return agent == null || agent.isEmpty() ? "Java/" + System.getProperty("java.version") : agent;
    }
}
