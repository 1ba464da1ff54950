/*
 * Read-only view of the id held by a HeyCenter config component.
 */
package com.umeng.cloudconfig.impl

/**
 * The HeyCenter's config component: the id the app set for the device user.
 */
interface ConfigComponent {
    val heyTapId: String
}
