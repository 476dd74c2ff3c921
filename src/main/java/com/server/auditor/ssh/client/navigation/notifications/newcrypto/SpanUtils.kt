package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.Spannable
import android.text.SpannableStringBuilder

object SpanUtils {
    /** Puts each span on the first occurrence of the target in the text, if it is there. */
    fun addSpan(text: SpannableStringBuilder, target: String, vararg spans: Any) {
        val start = text.indexOf(target)
        if (start < 0) return
        spans.forEach { text.setSpan(it, start, start + target.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }
}
