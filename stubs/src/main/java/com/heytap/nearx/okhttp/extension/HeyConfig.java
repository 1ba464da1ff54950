// Stand-in for the HTTP SDK's set-up settings (HeyConfig) and its config beans: plain holders
// that the app fills before HeyCenterInitializer.createHeyCenter reads them.
package com.heytap.nearx.okhttp.extension;

import android.content.Context;

import com.umeng.cloudconfig.impl.ApiEnv;
import com.umeng.cloudconfig.impl.AreaCode;
import com.umeng.cloudconfig.impl.LogLevel;
import com.umeng.cloudconfig.impl.Logger;
import com.umeng.cloudconfig.impl.StatisticHandler;
import com.umeng.cloudconfig.impl.UnexpectedCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public final class HeyConfig {
    public Context context;
    public LogLevel logLevel = LogLevel.LEVEL_WARNING;
    public Logger.LogHook logHook;
    public String heyTapId;
    public String appId = "";
    public String cloudProductId = "";
    public AreaCode cloudArea = AreaCode.CN;
    public ApiEnv apiEnv = ApiEnv.RELEASE;
    public String channelId = "";
    public String builderNum = "";
    public String defUserAgent;
    public Executor threadPool;
    public UnexpectedCallback unexpectedCallback;
    public StatConfig statConfig = new StatConfig();
    public IPv6Config iPv6Config = new IPv6Config();
    public AppTraceConfig appTraceConfig = new AppTraceConfig();
    public HttpDnsConfig httpDnsConfig = new HttpDnsConfig();
    public ExtDnsConf extDnsConf = new ExtDnsConf();

    /** Statistics: on or off, the sample ratio and the handler that gets the events. */
    public static final class StatConfig {
        public boolean enable;
        public int sampleRatio = 100;
        public StatisticHandler statisticHandler;

        public boolean getEnable() {
            return enable;
        }

        public int getSampleRatio() {
            return sampleRatio;
        }
    }

    /** The IPv6 switcher and the id of the config it reads. */
    public static final class IPv6Config {
        public boolean useIpv6Switcher;
        public String configCode = "ipv6_switch_config";

        public boolean getUseIpv6Switcher() {
            return useIpv6Switcher;
        }
    }

    /** App tracing and the id of the config it reads. */
    public static final class AppTraceConfig {
        public boolean enabled;
        public String configCode = "app_trace_config";

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** HTTP DNS: on or off, the look-up url and the hosts to look up at start. */
    public static final class HttpDnsConfig {
        public boolean enabled;
        public String url = "";
        public List<String> hosts = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }

        public String httpDnsUrl() {
            return url;
        }
    }

    /** The extra DNS hosts, looked up at start through the same HTTP DNS url. */
    public static final class ExtDnsConf {
        public boolean enabled;
        public List<String> hosts = new ArrayList<>();

        public boolean isEnabled() {
            return enabled;
        }
    }
}
