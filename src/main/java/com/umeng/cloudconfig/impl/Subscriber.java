/*
 * Combines a value callback with an error listener, so a stream can deliver both to one object.
 */
package com.umeng.cloudconfig.impl;

import kotlin.Unit;

public interface Subscriber<T> extends Callback<T, Unit>, ErrorListener {

}
