package com.server.auditor.ssh.client.navigation

import android.animation.ArgbEvaluator
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingHelper

/**
 * Drives the plan screen: the Basic, Premium and Team pages with their colours, and for the page
 * shown the actions that fit the user (in a team or not, its owner or not).
 */
class TrialViewModel : ViewModel(), TrialPresenter {
    private class Page(val tab: PageTab, @ColorRes val color: Int, @StringRes val header: Int)

    private lateinit var view: TrialView
    private var mainView: TrialPresenter.MainView? = null
    private lateinit var pages: List<Page>
    private var current = BASIC

    /** Set once the store has given its prices; only then can a plan be bought here. */
    private var billingHelper: BillingHelper? = null

    private val context get() = TermiusApplication.getTermiusAppContext()
    private val isTeamMember get() = TermiusStorage.getInstance().preferences.contains("key_is_team_owner")
    private val isTeamOwner get() = TermiusStorage.getInstance().preferences.getBoolean("key_is_team_owner", false)

    private fun color(@ColorRes id: Int) = ContextCompat.getColor(context, id)

    fun attachMainView(view: TrialPresenter.MainView) {
        mainView = view
    }

    override fun attachView(view: TrialView) {
        this.view = view
        val teamPage = if (isTeamMember) view.alternatePageClass else view.teamPageClass
        pages = listOf(
            Page(PageTab(context.getString(R.string.choose_plan_basic), view.basicPageClass), R.color.plan_basic, R.string.choose_plan_basic_header),
            Page(PageTab(context.getString(R.string.choose_plan_premium), view.premiumPageClass), R.color.plan_premium, R.string.choose_plan_premium_header),
            Page(PageTab(context.getString(R.string.choose_plan_team), teamPage), R.color.plan_team, R.string.choose_plan_team_header)
        )
        val tabs = pages.map { it.tab }
        view.setupTabs(tabs, current)
        view.setPages(tabs, current)
        view.setTabStripShadowColor(color(R.color.plan_shadow))
        view.setBottomSheetShadowColor(color(R.color.plan_shadow))
        view.setBottomSheetBackgroundColor(color(R.color.plan_sheet))
        view.setViewPagerBackgroundColor(color(R.color.plan_page_background))
        view.setHeaderTitleColor(color(R.color.plan_header_title))
        view.setLightStatusBar(false)
        onPageSelected(current)
    }

    override fun onPageScrolled(position: Int, offset: Float, offsetPx: Int) {
        // The header takes on the next page's colour as that page slides in.
        if (position + 1 < pages.size) {
            view.setThemeColor(ArgbEvaluator().evaluate(offset, color(pages[position].color), color(pages[position + 1].color)) as Int)
        }
    }

    override fun onPageSelected(position: Int) {
        current = position
        view.setThemeColor(color(pages[position].color))
        view.setHeaderTitle(context.getString(pages[position].header))
        view.hideBasicPlanWarning()
        view.hidePremiumPlanWarning()
        when (position) {
            // An owner leaving the team plan is warned that the members lose the shared data.
            BASIC -> if (isTeamOwner) {
                view.showBasicPlanWithWarning()
                view.showBasicPlanWarning()
            } else {
                view.showBasicPlanOnly()
            }
            PREMIUM -> {
                // Without the store's prices nothing can be bought here: a restore is offered.
                val external = billingHelper == null
                if (isTeamOwner) {
                    view.showPremiumTeamLayout(external)
                    view.showPremiumPlanWarning()
                } else {
                    view.showPremiumPlan(external, isTeamMember)
                }
                if (external) view.showRestoreSubscription()
            }
            else -> if (isTeamMember) view.showTeamPlanLayout() else view.showTeamCreation()
        }
    }

    /** Back leads from another plan to the basic one, which has no way back. */
    override fun onBackClicked() {
        if (current != BASIC) view.setCurrentPage(BASIC)
    }

    override fun onBackRequested() = onBackClicked()

    /** An owner leaving the team trial for Basic first takes the shared data into a personal account. */
    override fun onBasicPlanSelected() {
        if (isTeamOwner) mainView?.showDowngrade() else mainView?.close()
    }

    override fun onSubscriptionUpdated() {
        mainView?.close()
    }

    override fun updatePrices(
        billingHelper: BillingHelper, currencySymbol: String, monthly: String, yearlyPerMonth: String,
        yearly: String, monthlyPerYear: String
    ) {
        this.billingHelper = billingHelper
        view.setPrices(currencySymbol, monthly, yearlyPerMonth, yearly, monthlyPerYear)
        onPageSelected(current)
    }

    override fun onYearlyPlanSelected() = buy("yearly")

    override fun onMonthlyPlanSelected() = buy("monthly")

    /** A subscription this device's store already holds is not sold again. */
    private fun buy(period: String) {
        val helper = billingHelper ?: return
        if (helper.getPurchaseToken().isNullOrEmpty()) helper.purchase(period) else view.showAlreadyPurchasedMessage()
    }

    private companion object {
        const val BASIC = 0
        const val PREMIUM = 1
    }
}
