package com.umeng.cloudconfig.impl;

/**
 * A log line held back for an Interceptor2 to accept; nothing reads its content yet.
 */
public final class CachedLogMessage {
}
