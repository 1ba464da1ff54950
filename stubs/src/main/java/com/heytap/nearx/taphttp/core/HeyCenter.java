// Stand-in for the HTTP SDK's central registry: app-wide services, per-instance components, the
// logger, context, user agent, IO pool and the request/response header hooks.
package com.heytap.nearx.taphttp.core;

import android.content.Context;

import com.umeng.cloudconfig.impl.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HeyCenter {
    /** Reads or changes the headers of a request before it is sent. */
    public interface RequestHeaderHook {
        void onRequestHeaders(Map<String, String> headers);
    }

    /** Reads the headers of a response. */
    public interface ResponseHeaderHook {
        void onResponseHeaders(Map<String, String> headers);
    }

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static ExecutorService ioPool;

    private final Context context;
    private final Logger logger;
    private final Map<Class<?>, Object> components = new ConcurrentHashMap<>();
    private final List<RequestHeaderHook> requestHooks = new CopyOnWriteArrayList<>();
    private final List<ResponseHeaderHook> responseHooks = new CopyOnWriteArrayList<>();
    private volatile String userAgent;

    public HeyCenter(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public static <T> void addService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static synchronized ExecutorService getIOExcPool() {
        if (ioPool == null) {
            ioPool = Executors.newCachedThreadPool();
        }
        return ioPool;
    }

    public <T> void regComponent(Class<T> type, T component) {
        components.put(type, component);
    }

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }

    public Logger getLogger() {
        return logger;
    }

    public Context getContext() {
        return context;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void addResponseHeaderInterceptors(ResponseHeaderHook hook) {
        responseHooks.add(hook);
    }

    public void addRequestHeaderHandle(RequestHeaderHook hook) {
        requestHooks.add(hook);
    }

    /** Runs the request hooks over the headers of a request about to be sent. */
    public void applyRequestHeaders(Map<String, String> headers) {
        for (RequestHeaderHook hook : requestHooks) {
            hook.onRequestHeaders(headers);
        }
    }

    /** Hands the headers of a received response to the response hooks. */
    public void applyResponseHeaders(Map<String, String> headers) {
        for (ResponseHeaderHook hook : responseHooks) {
            hook.onResponseHeaders(headers);
        }
    }
}
