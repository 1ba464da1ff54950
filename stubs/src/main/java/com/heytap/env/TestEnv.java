/**
 * Stands in for the test-environment settings of the config SDK: the config server's url and the
 * hex public key its packages are signed with, read from system properties that TestConfigServer
 * sets when it starts on loopback. With no server, the url is empty (nothing is called) and the
 * key is the test server's fixed one.
 */
package com.heytap.env;

public final class TestEnv {
    public static final String URL_PROPERTY = "cloudconfig.test.url";
    public static final String KEY_PROPERTY = "cloudconfig.test.key";

    private TestEnv() {
    }

    public static String cloudConfigUrl() {
        return System.getProperty(URL_PROPERTY, "");
    }

    public static String cloudConfigSignatureKey() {
        return System.getProperty(KEY_PROPERTY, TestConfigServer.PUBLIC_KEY);
    }
}
