/*
 * Abstract per-message filter: accept decides on each CachedLogMessage, and one static instance
 * slot is shared.
 */
package com.umeng.cloudconfig.impl;

public abstract class Interceptor2 {
   protected static Interceptor2 instance;

   public abstract boolean accept(CachedLogMessage message);
}
