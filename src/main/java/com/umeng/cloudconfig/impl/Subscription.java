/*
 * Returned to subscribers; calling unsubscribe detaches that one subscriber.
 */
package com.umeng.cloudconfig.impl;

/**
 * Ends a subscription.
 */
public interface Subscription {
    void unsubscribe();
}
