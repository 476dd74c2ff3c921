package com.server.auditor.ssh.client.pincode.pattern

import android.content.Context
import android.util.TypedValue
import androidx.annotation.AttrRes

/**
 * Reads resources that the current theme names through its attributes.
 */
class ThemeResolver {
    object ThemeAttrs {
        @JvmStatic
        fun resolve(context: Context, @AttrRes attr: Int): Int {
            val value = TypedValue()
            context.theme.resolveAttribute(attr, value, true)
            return value.resourceId
        }
    }
}
