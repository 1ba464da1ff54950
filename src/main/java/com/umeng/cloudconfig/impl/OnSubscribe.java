/*
 * Connects a stream's source to a subscriber; Observable calls it for each new subscription.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

public interface OnSubscribe<T> {

    void subscribe(Callback<? super T, Unit> subscriber);

}
