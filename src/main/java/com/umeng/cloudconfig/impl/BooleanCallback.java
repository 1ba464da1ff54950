/*
 * Receives a single boolean result through its only method, onResult.
 */
package com.umeng.cloudconfig.impl;

public interface BooleanCallback {
   void onResult(boolean value);
}
