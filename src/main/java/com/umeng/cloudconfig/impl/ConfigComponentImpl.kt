/*
 * Holds the context, logger and id as given, nothing more.
 */
package com.umeng.cloudconfig.impl

import android.content.Context

class ConfigComponentImpl(val context: Context, val logger: Logger, override val heyTapId: String) : ConfigComponent
