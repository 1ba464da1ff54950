/*
 * Lists three build environments: RELEASE, TEST and DEV.
 */
package com.umeng.cloudconfig.impl;

public enum BuildEnv {
    RELEASE,
    TEST,
    DEV
}
