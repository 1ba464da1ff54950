/*
 * Mutable record of one config. ConfigCache creates one per id and calls onConfigReady or
 * onConfigFailed; each stores the new data before changeState tells the single state listener and
 * then every observer. Fields are volatile and the observer list is copy-on-write, so other
 * threads see each write, and a registration made during a notification does not disturb the loop.
 */
package com.heytap.nearx.cloudconfig.bean;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The trace of one config: where its current version lies and what state it is in. Each state
 * change runs the state listener first, then the registered observers.
 */
public final class ConfigTrace {
    private final String configId;
    private volatile int configType;
    private volatile int configVersion;
    private volatile String configPath;
    private volatile int state = ConfigState.INIT;
    private volatile String errorMessage = "";
    private volatile Function1<Integer, Unit> stateListener;
    private final List<Function1<Integer, Unit>> observers = new CopyOnWriteArrayList<>();

    public ConfigTrace(String configId) {
        this.configId = configId;
    }

    public String getConfigId() {
        return configId;
    }

    public int getConfigType() {
        return configType;
    }

    public void setConfigType(int configType) {
        this.configType = configType;
    }

    public int getConfigVersion() {
        return configVersion;
    }

    public String getConfigPath() {
        return configPath;
    }

    public int getState() {
        return state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * No version of the config is ready yet.
     */
    public boolean needsUpdate() {
        // True while no version above 0 has been recorded. That holds from construction, where the
        // version is 0, until onConfigReady brings a positive version.
        return configVersion <= 0;
    }

    public boolean isSuccessState(int state) {
        return ConfigState.isSuccess(state);
    }

    public void setStateListener(Function1<Integer, Unit> listener) {
        this.stateListener = listener;
    }

    public void registerObserver(Function1<Integer, Unit> observer) {
        // Duplicates are skipped, so an observer is invoked once per change however often it is
        // registered.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterObserver(Function1<Integer, Unit> observer) {
        observers.remove(observer);
    }

    /**
     * A version of the config is ready at path, with the given state (EXIST or SUCCESS).
     */
    public void onConfigReady(int type, int version, String path, int state) {
        // A type of 0 or less keeps the type already known, such as one set from a verified
        // package.
        if (type > 0) {
            this.configType = type;
        }
        this.configPath = path;
        this.configVersion = version;
        changeState(state);
    }

    public void onConfigFailed(String message) {
        this.errorMessage = message;
        changeState(ConfigState.FAILED);
    }

    /**
     * The state is written before anyone is told, so a listener that calls getState sees the new
     * value.
     */
    private void changeState(int state) {
        this.state = state;
        Function1<Integer, Unit> listener = stateListener;
        if (listener != null) {
            listener.invoke(state);
        }
        for (Function1<Integer, Unit> observer : observers) {
            observer.invoke(state);
        }
    }
}
