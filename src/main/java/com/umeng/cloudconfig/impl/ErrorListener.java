/*
 * Receives a throwable from a stream that a subscriber is attached to.
 */
package com.umeng.cloudconfig.impl;

public interface ErrorListener {

    void onError(Throwable e);

}
