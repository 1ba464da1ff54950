/*
 * Empty interface passed from start into each ResultCollector; it declares no methods.
 */
package com.umeng.cloudconfig.impl;

public interface DetectListener {
}
