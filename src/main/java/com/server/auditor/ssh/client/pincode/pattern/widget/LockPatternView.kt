/*
 * Draws a 3x3 grid of dots and turns a drag into an ordered list of cells. Every touch point,
 * including the batched history of a move, is hit-tested against a circle around each cell center.
 * A cell joins the pattern the first time it is hit. The listener hears when a drag starts, each
 * cell added, and on lift either the finished pattern or a clear when nothing was hit. displayMode
 * only changes the drawing's color.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.HapticFeedbackConstants
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.server.auditor.ssh.client.R

/**
 * A 3x3 grid of dots that the user joins by dragging a finger; the drawn cells go to the listener.
 */
class LockPatternView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * There is no equals, so cells compare by reference; the in selected check works because every
     * selected cell comes from the cells list.
     */
    class Cell(val row: Int, val column: Int)

    enum class DisplayMode { Correct, Wrong }

    interface OnPatternListener {
        fun onPatternStart()
        fun onPatternCleared()
        fun onPatternCellAdded(pattern: MutableList<Cell>)
        fun onPatternDetected(pattern: MutableList<Cell>)
    }

    /**
     * Index i maps to row i/3, column i%3, so 5 is row 1, column 2.
     */
    private val cells = List(SIZE * SIZE) { Cell(it / SIZE, it % SIZE) }
    private val selected = ArrayList<Cell>()
    private var listener: OnPatternListener? = null
    private var inProgress = false
    private var touchX = 0f
    private var touchY = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }

    /**
     * A copy, so a listener can keep it while the selection changes.
     */
    val pattern: MutableList<Cell>
        get() = ArrayList(selected)

    var displayMode = DisplayMode.Correct
        set(value) {
            field = value
            invalidate()
        }

    var isTactileFeedbackEnabled = false

    fun setOnPatternListener(listener: OnPatternListener) {
        this.listener = listener
    }

    /**
     * Replaces the selection without telling the listener.
     */
    fun setPattern(displayMode: DisplayMode, pattern: List<Cell>) {
        selected.clear()
        selected.addAll(pattern)
        this.displayMode = displayMode
    }

    /**
     * The displayMode setter also redraws the view.
     */
    fun clearPattern() {
        selected.clear()
        inProgress = false
        displayMode = DisplayMode.Correct
    }

    private fun cellWidth() = width / SIZE.toFloat()

    private fun cellHeight() = height / SIZE.toFloat()

    private fun centerX(cell: Cell) = (cell.column + 0.5f) * cellWidth()

    private fun centerY(cell: Cell) = (cell.row + 0.5f) * cellHeight()

    private fun addCellAt(x: Float, y: Float) {
        // The radius is 0.3 of the smaller cell side. In a 300x300 view the cells are 100 px and
        // the radius 30 px, so a touch at (160, 40) is 10 and 10 from row 0, column 1's center
        // (150, 50), and 200 ≤ 900 hits it.
        val radius = minOf(cellWidth(), cellHeight()) * HIT_RADIUS
        val cell = cells.firstOrNull {
            val dx = x - centerX(it)
            val dy = y - centerY(it)
            dx * dx + dy * dy <= radius * radius
        }
        // Touches between the circles add nothing, and a cell already in the pattern is never
        // added again.
        if (cell == null || cell in selected) {
            return
        }
        selected.add(cell)
        if (isTactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
                HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
        }
        listener?.onPatternCellAdded(pattern)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A disabled view does not consume the event.
        if (!isEnabled) {
            return false
        }
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new touch always starts a fresh pattern.
                clearPattern()
                inProgress = true
                listener?.onPatternStart()
                addCellAt(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> if (inProgress) {
                // Replays the points batched since the last move, so a fast swipe does not jump
                // past a cell.
                for (i in 0 until event.historySize) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i))
                }
                addCellAt(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> if (inProgress) {
                inProgress = false
                // A lift with no cell hit counts as cleared rather than detected.
                if (selected.isEmpty()) listener?.onPatternCleared() else listener?.onPatternDetected(pattern)
            }
            MotionEvent.ACTION_CANCEL -> {
                clearPattern()
                listener?.onPatternCleared()
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val unit = minOf(cellWidth(), cellHeight())
        val color = if (displayMode == DisplayMode.Wrong) R.color.lock_pattern_wrong else R.color.lock_pattern_correct
        paint.color = ContextCompat.getColor(context, color)
        // Stroke width and circle sizes scale with the smaller cell side.
        paint.strokeWidth = unit * 0.08f
        for (i in 1 until selected.size) {
            canvas.drawLine(centerX(selected[i - 1]), centerY(selected[i - 1]),
                centerX(selected[i]), centerY(selected[i]), paint)
        }
        // While dragging, a line also follows the finger from the last cell.
        if (inProgress && selected.isNotEmpty()) {
            canvas.drawLine(centerX(selected.last()), centerY(selected.last()), touchX, touchY, paint)
        }
        for (cell in selected) {
            canvas.drawCircle(centerX(cell), centerY(cell), unit * HIT_RADIUS, paint)
        }
        // Small dots in the regular color are drawn on every cell last, so they sit on top of the
        // selected circles.
        paint.color = ContextCompat.getColor(context, R.color.lock_pattern_regular)
        for (cell in cells) {
            canvas.drawCircle(centerX(cell), centerY(cell), unit * 0.08f, paint)
        }
    }

    private companion object {
        const val SIZE = 3
        const val HIT_RADIUS = 0.3f
    }
}
