package com.umeng.cloudconfig.impl;

/**
 * Marks the reference that describes a delegated property.
 */
public interface PropertyDescriptor {
}
