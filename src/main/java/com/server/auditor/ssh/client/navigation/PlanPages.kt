/*
 * Builds the pages of the plan screen and the tab strip above them. Each plan page subclasses
 * PlanPageFragment, which shows one string resource as large centred text. TermiusTabStrip turns a
 * list of PageTab into equal-width white titles, dims all but the current one and paints a 4-pixel
 * line along its bottom. Tabs must be set before the current index, since setCurrentIdx only
 * touches children that already exist.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.server.auditor.ssh.client.R

/** A plan's page on the plan screen: what the plan offers. */
open class PlanPageFragment(@StringRes private val description: Int) : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext()).apply {
            setText(description)
            gravity = Gravity.CENTER
            textSize = 18f
            setPadding(48, 48, 48, 48)
        }
}

class BasicPlanFragment : PlanPageFragment(R.string.choose_plan_basic_description)

class PremiumPlanFragment : PlanPageFragment(R.string.choose_plan_premium_description)

class TeamPlanFragment : PlanPageFragment(R.string.choose_plan_team_description)

/** The team page for those already in a team. */
class AlternatePlanFragment : PlanPageFragment(R.string.choose_plan_team_member_description)

class ChoosePlansViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)

/** The plan tabs: one title per page, the current one marked, a shadow line below. */
class TermiusTabStrip(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val shadowPaint = Paint()

    init {
        // A LinearLayout is a ViewGroup and skips onDraw by default; without this call the shadow
        // line is never painted.
        setWillNotDraw(false)
    }

    fun setTabModelList(tabs: List<PageTab>) {
        // The old titles are removed first, so calling this again replaces the tabs instead of
        // appending to them.
        removeAllViews()
        tabs.forEach { tab ->
            addView(TextView(context).apply {
                text = tab.title
                gravity = Gravity.CENTER
                setTextColor(Color.WHITE)
                setPadding(0, 24, 0, 24)
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setCurrentIdx(index: Int) {
        // An index outside 0 until childCount leaves every title dimmed to 0.6.
        for (i in 0 until childCount) getChildAt(i).alpha = if (i == index) 1f else 0.6f
    }

    fun setShadowColor(color: Int) {
        shadowPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The line covers the bottom 4 pixels of the strip across its full width; its colour is
        // black until setShadowColor is called.
        canvas.drawRect(0f, height - 4f, width.toFloat(), height.toFloat(), shadowPaint)
    }
}
