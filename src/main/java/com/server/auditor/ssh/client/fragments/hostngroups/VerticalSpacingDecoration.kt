/*
 * Sets the same fixed vertical insets on every row through getItemOffsets, so the gap between two
 * neighbouring rows is bottomOffset plus topOffset, for example 8 + 4 = 12 pixels.
 */
package com.server.auditor.ssh.client.fragments.hostngroups

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves topOffset pixels above and bottomOffset pixels below each row. */
class VerticalSpacingDecoration(private val topOffset: Int, private val bottomOffset: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.top = topOffset
        outRect.bottom = bottomOffset
    }
}
