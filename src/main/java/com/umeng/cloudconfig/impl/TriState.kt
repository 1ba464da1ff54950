/*
 * Used where a client default must stay distinct from an explicit true or false.
 */
package com.umeng.cloudconfig.impl

/**
 * A setting that is on, off, or left to the client (NONE).
 */
enum class TriState {
    NONE, TRUE, FALSE
}
