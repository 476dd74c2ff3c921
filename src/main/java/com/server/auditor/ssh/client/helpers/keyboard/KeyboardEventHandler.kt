package com.server.auditor.ssh.client.helpers.keyboard

import android.widget.FrameLayout
import android.widget.ScrollView

/** Keeps a form in view above the keyboard: when the keyboard shrinks the scroll view, it scrolls the content's end into view. */
object KeyboardEventHandler {
    fun init(scrollView: ScrollView, content: FrameLayout) {
        scrollView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom < oldBottom) scrollView.post { scrollView.smoothScrollTo(0, content.bottom) }
        }
    }
}
