/*
 * Declares the contract between the expired-trial plan screen and its view model. TrialView is
 * what the view model drives: the page fragment classes it picks from, the colours, header, tabs
 * and prices, and which plan layout and warnings to show. TrialPresenter carries what the screen
 * reports back: scrolling and page selection, back, plan and period choices, and fresh store
 * prices. MainView is the activity that ends the screen.
 */
package com.server.auditor.ssh.client.navigation

import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.billing.BillingHelper

/** The plan screen shown when a trial has expired, as its view model drives it. */
interface TrialView {
    val basicPageClass: Class<out Fragment>
    val premiumPageClass: Class<out Fragment>
    val teamPageClass: Class<out Fragment>
    /**
     * TrialViewModel uses this class for the team page, in place of teamPageClass, when the user
     * already belongs to a team.
     */
    val alternatePageClass: Class<out Fragment>

    fun setPages(pages: List<PageTab>, current: Int)
    fun setCurrentPage(current: Int)
    fun setThemeColor(color: Int)
    fun setTabStripShadowColor(color: Int)
    fun setBottomSheetShadowColor(color: Int)
    fun setViewPagerBackgroundColor(color: Int)
    fun setHeaderTitleColor(color: Int)
    fun setHeaderTitle(text: String)
    fun setLightStatusBar(lightStatusBar: Boolean)
    fun setBottomSheetBackgroundColor(color: Int)
    fun setupTabs(pages: List<PageTab>, current: Int)
    /**
     * Takes five preformatted strings in the same order in which updatePrices passes them after
     * the helper.
     */
    fun setPrices(currency: String, monthlyPrice: String, yearlyMonthlyPrice: String, yearlyPrice: String, monthlyYearlyPrice: String)
    fun showBasicPlanOnly()
    fun showBasicPlanWithWarning()
    fun showPremiumPlan(isSubscriptionProvidedExternally: Boolean, isTeamMember: Boolean)
    fun showTeamPlanLayout()
    fun showPremiumTeamLayout(isSubscriptionProvidedExternally: Boolean)
    fun showTeamCreation()
    fun showPremiumPlanWarning()
    fun showBasicPlanWarning()
    fun hidePremiumPlanWarning()
    fun hideBasicPlanWarning()
    fun showRestoreSubscription()
    fun showAlreadyPurchasedMessage()
    fun onBackRequested()
}

interface TrialPresenter {
    fun attachView(view: TrialView)
    fun onSubscriptionUpdated()
    fun onBackClicked()
    fun onPageScrolled(position: Int, offset: Float, offsetPx: Int)
    fun onPageSelected(position: Int)
    fun onBasicPlanSelected()
    fun onBackRequested()
    /**
     * Called once the store's prices are known; the helper passed here is the one later purchases
     * go through.
     */
    fun updatePrices(
        billingHelper: BillingHelper, currencySymbol: String, monthly: String, yearlyPerMonth: String,
        yearly: String, monthlyPerYear: String
    )
    fun onYearlyPlanSelected()
    fun onMonthlyPlanSelected()

    /** The plan screen's host: ends the screen once a plan is settled. */
    interface MainView {
        fun close()
        fun showDowngrade()
    }
}

/** A plan page: its tab title and the page shown for it. */
data class PageTab(val title: CharSequence?, val fragmentClass: Class<out Fragment>)
