package com.umeng.cloudconfig.impl;

/**
 * A log line held back until an Interceptor2 accepts it.
 */
public final class CachedLogMessage {
}
