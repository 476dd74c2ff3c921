/*
 * Shows the plan-choice screen for an ended trial: a tab strip and a ViewPager of plan pages, plus
 * a bottom sheet with basic, premium and team plan groups, prices and a restore button. An
 * activity-scoped TrialViewModel, used as the presenter, is attached in onViewCreated and then
 * drives the screen through the TrialView methods. Page scrolls, button clicks and subscription
 * events go back to it. setPages creates the BillingHelper that onStart, onStop, updatePrices and
 * the restore button all use, so it must run before any of them. updatePrices formats store prices
 * and passes them to the presenter; setPrices writes the resulting strings into the buttons and
 * footers.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.LayoutTransition
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.billing.BillingCallback
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import org.greenrobot.eventbus.Subscribe
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.abs

/**
 * Acts as the plan-screen view, the billing callback and listener, and the page-change listener
 * for its own ViewPager, so all of those events land here.
 */
class TermiusTrialExpiredFragment : Fragment(), TrialView, BillingCallback, ViewPager.OnPageChangeListener, BillingHelper.Listener {
    /**
     * Set in onViewCreated; any TrialView callback or click that reaches it before then throws,
     * because it is lateinit.
     */
    private lateinit var presenter: TrialPresenter
    override val basicPageClass: Class<out Fragment>
        get() = BasicPlanFragment::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.termius_trial_expired_fragment_layout, container, false)
    }

    override val premiumPageClass: Class<out Fragment>
        get() = PremiumPlanFragment::class.java

    override val teamPageClass: Class<out Fragment>
        get() = TeamPlanFragment::class.java

    override val alternatePageClass: Class<out Fragment>
        get() = AlternatePlanFragment::class.java

    /**
     * Builds the billing helper before moving the pager, so the pages and the prices both start
     * from this call.
     */
    override fun setPages(pages: List<PageTab>, current: Int) {
        initBillingHelper()
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).currentItem = current
    }

    override fun setCurrentPage(current: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).currentItem = current
    }

    /**
     * Creates a fresh helper tied to the hosting activity and registers this fragment for its
     * callbacks. If the helper already reports ready, prices are filled at once; otherwise
     * updatePrices is expected to run later through the listener.
     */
    private fun initBillingHelper() {
        billingHelper = BillingHelper(requireActivity())
        billingHelper.addCallback(this)
        if (billingHelper.isReady) {
            updatePrices()
        }
    }

    /**
     * Connection follows the fragment's visible lifetime and is paired with disconnect in onStop;
     * both need the helper that setPages created.
     */
    override fun onStart() {
        super.onStart()
        billingHelper.connect(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper.disconnect(this)
    }

    /**
     * Receives SubscriptionRestoredEvent through EventBus and leaves the decision about what to
     * show next to the presenter.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        presenter.onSubscriptionUpdated()
    }

    /**
     * Applies one colour to the tab strip, the header background and the system status bar, so the
     * three always match.
     */
    override fun setThemeColor(color: Int) {
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setBackgroundColor(color)
        requireView().findViewById<View>(ViewIds.header_background_view).setBackgroundColor(color)
        setStatusBarColor(color)
    }

    /**
     * The status bar is only changed while the fragment is attached to an activity; when detached
     * the call does nothing.
     */
    private fun setStatusBarColor(color: Int) {
        val activity: Activity? = activity
        if (activity != null) {
            val window = activity.window
            window.statusBarColor = color
            // On Android the window draws the status bar colour only when it owns the system bar
            // backgrounds, hence this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
    }

    override fun setTabStripShadowColor(color: Int) {
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).setShadowColor(color)
    }

    override fun setBottomSheetShadowColor(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_container_shadow).setBackgroundColor(color)
    }

    override fun setViewPagerBackgroundColor(color: Int) {
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).setBackgroundColor(color)
    }

    override fun setHeaderTitleColor(color: Int) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title).setTextColor(color)
    }

    override fun setHeaderTitle(text: String) {
        requireView().findViewById<AppCompatTextView>(ViewIds.header_title).text = text
    }

    /**
     * Toggles dark status bar icons on API 23 and above; on older versions the flags stay as they
     * are.
     */
    override fun setLightStatusBar(lightStatusBar: Boolean) {
        val activity: Activity? = activity
        if (activity != null) {
            val window = activity.window
            var flags = window.decorView.systemUiVisibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (lightStatusBar) {
                    flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else if (flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0) {
                    flags = flags xor View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                window.decorView.systemUiVisibility = flags
            }
        }
    }

    override fun setBottomSheetBackgroundColor(color: Int) {
        requireView().findViewById<View>(ViewIds.bottom_sheet_background).setBackgroundColor(color)
    }

    /**
     * Wires the tab strip and the pager to the same page list, installs the fade transformer and
     * this fragment as page listener, and sets up the bottom sheet animations and back button.
     */
    override fun setupTabs(pages: List<PageTab>, current: Int) {
        // Uses the parent fragment manager to host the plan pages created by TabPagerAdapter.
        val adapter = TabPagerAdapter(parentFragmentManager, pages)
        requireView().findViewById<TermiusTabStrip>(ViewIds.tab_strip).apply {
            setTabModelList(pages); setCurrentIdx(current)
        }
        requireView().findViewById<ChoosePlansViewPager>(ViewIds.view_pager).apply {
            this.adapter = adapter
            // The transformer gets the tablet flag from resources, which picks how quickly
            // neighbouring pages fade.
            setPageTransformer(false, AlphaPageTransformer(this@TermiusTrialExpiredFragment.resources.getBoolean(R.bool.isTablet)))
            addOnPageChangeListener(this@TermiusTrialExpiredFragment)
        }
        // Groups that appear animate their layout changes, while disappearing views and the moves
        // they cause do not, so a hidden plan group vanishes at once.
        requireView().findViewById<ConstraintLayout>(ViewIds.bottom_sheet_container).layoutTransition.let {
            it.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
            it.disableTransitionType(LayoutTransition.DISAPPEARING)
            it.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).setOnClickListener { presenter.onBackClicked() }
    }

    /**
     * The currency symbol is put in front of each number with no space, so "$" and "8.25" become
     * "$8.25" on the yearly button.
     */
    override fun setPrices(
        currency: String, monthlyPrice: String, yearlyMonthlyPrice: String,
        yearlyPrice: String, monthlyYearlyPrice: String
    ) {
        setupMonthlyButton(currency + monthlyPrice)
        setupYearlyButton(currency + yearlyMonthlyPrice)
        // The footers use the same format string with the full yearly price and the yearly total
        // of the monthly plan.
        requireView().findViewById<AppCompatTextView>(ViewIds.bill_yearly_footer).text = getString(R.string.choose_plans_yearly_footer, currency, yearlyPrice)
        requireView().findViewById<AppCompatTextView>(ViewIds.bill_monthly_footer).text = getString(R.string.choose_plans_yearly_footer, currency, monthlyYearlyPrice)
    }

    override fun onPageScrolled(pos: Int, offset: Float, offsetPx: Int) {
        presenter.onPageScrolled(pos, offset, offsetPx)
    }
    /**
     * Scroll state changes are not used; only scroll offsets and selections go to the presenter.
     */
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        presenter.onPageSelected(position)
    }

    /**
     * Shows only the basic plan group and hides the restore and back buttons, which leaves the
     * basic plan as the single choice.
     */
    override fun showBasicPlanOnly() {
        requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible = true
        // The other groups are hidden only when currently visible, so each show method leaves just
        // one plan group on screen.
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible) requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible = false
        if (requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible) requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible = false
        requireView().findViewById<MaterialButton>(ViewIds.basic_plan_button).setOnClickListener { presenter.onBasicPlanSelected() }
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).isGone = true
    }

    /**
     * Same layout as showBasicPlanOnly, plus a warning text whose members-lose-data phrase is in
     * bold.
     */
    override fun showBasicPlanWithWarning() {
        requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible = true
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible) requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible = false
        if (requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible) requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible = false
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).setText(buildWarningText(R.string.choose_plan_switch_basic_team_warning), TextView.BufferType.SPANNABLE)
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).isGone = true
        requireView().findViewById<MaterialButton>(ViewIds.basic_plan_button).setOnClickListener { presenter.onBasicPlanSelected() }
    }

    /**
     * With an externally provided subscription the premium group is hidden and the restore button
     * shown instead; otherwise premium becomes the only visible group. Team members get a back
     * arrow and others a close icon, both tinted green.
     */
    override fun showPremiumPlan(isSubscriptionProvidedExternally: Boolean, isTeamMember: Boolean) {
        if (isSubscriptionProvidedExternally) {
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isGone = true
            requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isVisible = true
        } else {
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible = true
            if (requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible)
                requireView().findViewById<Group>(ViewIds.basic_plan_group).isGone = true
            if (requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible)
                requireView().findViewById<Group>(ViewIds.team_plan_group).isGone = true
            requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).apply {
            if (isTeamMember) setImageResource(R.drawable.ic_action_back_dark_theme)
            else setImageResource(R.drawable.ic_close_black_24dp)
            supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_alpha_100))
            isVisible = true
        }
    }

    /**
     * Shows the team group with a blue back arrow, hides both plan warnings, and turns the team
     * button into a link that opens the account page in a browser.
     */
    override fun showTeamPlanLayout() {
        requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible = true
        if (requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible)
            requireView().findViewById<Group>(ViewIds.basic_plan_group).isGone = true
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible)
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isGone = true
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).apply {
            setImageResource(R.drawable.ic_action_back_dark_theme)
            supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_alpha_100))
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).isGone = true
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).isGone = true
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).isVisible = true
        requireView().findViewById<MaterialButton>(ViewIds.team_plan_button).apply {
            setText(R.string.team_trial_expired_manage_team)
            setOnClickListener {
                val profile = TermiusStorage.getInstance().apiKey
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // With no stored profile the username is empty, so the link is still built,
                    // just without an email.
                    val userEmail = profile?.username ?: ""
                    this.data = Uri.parse(getString(R.string.billing_address_with_email, "https://account.example/", userEmail))
                }
                // If no installed app handles the link, a dialog shows its text so the user can
                // open it by hand.
                if (intent.resolveActivity(requireActivity().packageManager) != null) {
                    requireActivity().startActivity(intent)
                } else {
                    AlertDialog.Builder(activity).setTitle(R.string.message_could_not_open_browser)
                        .setMessage(intent.data.toString()).setPositiveButton(android.R.string.ok, null).show()
                }
            }
        }
    }

    /**
     * Matches the non-team-member branch of showPremiumPlan, but always uses the back arrow and
     * sets the premium warning text.
     */
    override fun showPremiumTeamLayout(isSubscriptionProvidedExternally: Boolean) {
        if (isSubscriptionProvidedExternally) {
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isGone = true
            requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isVisible = true
        } else {
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible = true
            if (requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible)
                requireView().findViewById<Group>(ViewIds.basic_plan_group).isGone = true
            if (requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible)
                requireView().findViewById<Group>(ViewIds.team_plan_group).isGone = true
            requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        }
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).setText(buildWarningText(R.string.choose_plan_switch_premium_team_warning), TextView.BufferType.SPANNABLE)
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).apply {
            setImageResource(R.drawable.ic_action_back_dark_theme)
            supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green_alpha_100))
            isVisible = true
        }
    }

    /**
     * Shows the team group and turns its button into a create-team action that is recorded in
     * analytics first.
     */
    override fun showTeamCreation() {
        requireView().findViewById<Group>(ViewIds.team_plan_group).isVisible = true
        if (requireView().findViewById<Group>(ViewIds.basic_plan_group).isVisible)
            requireView().findViewById<Group>(ViewIds.basic_plan_group).isGone = true
        if (requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible)
            requireView().findViewById<Group>(ViewIds.premium_plan_group).isGone = true
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).isGone = true
        requireView().findViewById<AppCompatImageView>(ViewIds.back_button).apply {
            setImageResource(R.drawable.ic_action_back_dark_theme)
            supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.blue_alpha_100))
            isVisible = true
        }
        requireView().findViewById<MaterialButton>(ViewIds.team_plan_button).apply {
            setText(R.string.choose_plan_create_a_new_team)
            setOnClickListener {
                AnalyticsTracker.getInstance().trackCreateTeam()
                // Started on the activity rather than the fragment, so the result for this request
                // code goes to the activity's onActivityResult.
                activity?.startActivityForResult(Intent(activity, TeamCreationActivity::class.java), 6273)
            }
        }
    }

    /**
     * Maps the two known SKU strings to the period names BillingHelper.purchase takes; any other
     * value, including an empty one, gives "old".
     */
    private fun mapSkuToPeriod(sku: String): String = when (sku) {
        "annual_v5_99.00" -> "yearly"
        "monthly_v5_9.99" -> "monthly"
        else -> "old"
    }

    override fun showPremiumPlanWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).isVisible = true
    }

    override fun showBasicPlanWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).isVisible = true
    }

    override fun hidePremiumPlanWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.premium_plan_warning).isGone = true
    }

    override fun hideBasicPlanWarning() {
        requireView().findViewById<AppCompatTextView>(ViewIds.basic_plan_warning).isGone = true
    }

    /**
     * Replaces the premium group with a restore button whose click works from the SKU and purchase
     * token currently held by the billing helper.
     */
    override fun showRestoreSubscription() {
        requireView().findViewById<Group>(ViewIds.premium_plan_group).isVisible = false
        requireView().findViewById<MaterialButton>(ViewIds.restore_subscription_button).apply {
            isVisible = true
            setOnClickListener {
                val purchaseToken = billingHelper.getPurchaseToken()
                val purchaseSku = billingHelper.getSku()
                val subscriptionPeriod = mapSkuToPeriod(purchaseSku)
                // Without a token or a SKU there is nothing to restore, so a short snackbar tells
                // the user no subscription was found.
                if (TextUtils.isEmpty(purchaseToken) || TextUtils.isEmpty(purchaseSku)) {
                    view?.run { SnackbarHelper.make(activity, this, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_SHORT).show() }
                } else {
                    // Purchases under SKUs not mapped above go through restorePurchases; known
                    // ones start a purchase for the mapped period.
                    if (subscriptionPeriod == "old") billingHelper.restorePurchases()
                    else billingHelper.purchase(subscriptionPeriod)
                }
            }
        }
    }

    override fun showAlreadyPurchasedMessage() {
        SnackbarHelper.make(activity, requireView().findViewById(ViewIds.bottom_sheet_container), R.string.subscription_purchased_already, Snackbar.LENGTH_LONG).show()
    }

    override fun onBackRequested() {
        presenter.onBackRequested()
    }

    /**
     * Reads store prices for both periods and derives the cross values: a yearly price of 99.00
     * becomes 8.25 per month and a monthly price of 9.99 becomes 119.88 per year.
     */
    override fun updatePrices() {
        // Skips the update while the fragment has no activity or the activity is finishing, since
        // the formatting and view updates need a live screen.
        if (activity == null || activity!!.isFinishing) return
        // Both SKUs must be known; if either is empty the prices are left as they are.
        if (!TextUtils.isEmpty(billingHelper.getSkuForPeriod("yearly")) && !TextUtils.isEmpty(billingHelper.getSkuForPeriod("monthly"))) {
            val monthlyPrice = billingHelper.getProductPrice("monthly")
            val yearlyPrice = billingHelper.getProductPrice("yearly")
            val yearlyViaMonthlyPrice = yearlyPrice.price / 12.0
            val monthlyViaYearlyPrice = monthlyPrice.price * 12.0
            val currency = Currency.getInstance(yearlyPrice.currency)
            // The symbol follows the device's format locale on API 24 and above, where
            // Locale.Category exists, and the English locale below that.
            val symbol = currency.getSymbol(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Locale.getDefault(Locale.Category.FORMAT) else Locale.ENGLISH)

            // An English-locale currency formatter gives a fixed number style, with the decimal
            // places taken from the product's currency.
            val instance = NumberFormat.getCurrencyInstance(Locale.ENGLISH).apply {
                this.currency = currency
            }
            (instance as DecimalFormat).apply {
                val decimalFormatSymbols = decimalFormatSymbols
                decimalFormatSymbols.currencySymbol = ""
                setDecimalFormatSymbols(decimalFormatSymbols)
            }
            presenter.updatePrices(
                billingHelper, symbol,
                instance.format(monthlyPrice.price).trim(),
                instance.format(yearlyViaMonthlyPrice).trim(),
                instance.format(yearlyPrice.price).trim(),
                instance.format(monthlyViaYearlyPrice).trim()
            )
        }
    }

    /**
     * Only assigned in initBillingHelper; every reader relies on setPages having run first.
     */
    private lateinit var billingHelper: BillingHelper

    /**
     * Loads the warning pattern and bolds the first occurrence of the members-lose-data phrase. If
     * the phrase is not found, the text is returned without styling.
     */
    private fun buildWarningText(@StringRes patternId: Int): Spannable {
        val spannableStringBuilder = SpannableStringBuilder(getString(patternId))
        val boldFragment = getString(R.string.choose_plan_switch_members_will_lose_data)
        val start = spannableStringBuilder.indexOf(boldFragment)
        if (start >= 0) {
            spannableStringBuilder.setSpan(StyleSpan(Typeface.BOLD), start, start + boldFragment.length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }

    /**
     * Takes the presenter from the activity's ViewModelProvider, so it is shared with other users
     * in that activity and outlives this view, then attaches this view to it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ViewModelProvider(requireActivity()).get(TrialViewModel::class.java)
        presenter.attachView(this)
    }

    /**
     * Builds a two-line button label: price on the first line and the per-month text below. A null
     * price falls back to a default string resource.
     */
    private fun setupYearlyButton(yearlyPricePerMonth: String?) {
        val price = yearlyPricePerMonth ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val period = getString(R.string.premium_price_plan_button_per_month)
        val priceBuilder = SpannableStringBuilder().apply {
            append(price).append("\n")
            // For a 5-character price such as "$8.25" the first 5 characters get 18 dp; the
            // newline and period text from index 5 to the end get 12 dp.
            setSpan(AbsoluteSizeSpan(18, true), 0, price.length, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE)
            append(period)
            setSpan(AbsoluteSizeSpan(12, true), price.length, this.length, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE)
        }
        requireView().findViewById<MaterialButton>(ViewIds.yearly_subscription).apply {
            setText(priceBuilder, TextView.BufferType.SPANNABLE)
            setOnClickListener { presenter.onYearlyPlanSelected() }
        }
    }

    /**
     * Same two-line label as the yearly button, with its own default price and a click that
     * selects the monthly plan.
     */
    private fun setupMonthlyButton(monthlyPrice: String?) {
        val price = monthlyPrice ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val period = getString(R.string.premium_price_plan_button_per_month)
        val priceBuilder = SpannableStringBuilder().apply {
            append(price).append("\n")
            setSpan(AbsoluteSizeSpan(18, true), 0, price.length, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE)
            append(period)
            setSpan(AbsoluteSizeSpan(12, true), price.length, this.length, SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE)
        }
        requireView().findViewById<MaterialButton>(ViewIds.monthly_subscription).apply {
            setText(priceBuilder, TextView.BufferType.SPANNABLE)
            setOnClickListener { presenter.onMonthlyPlanSelected() }
        }
    }

    /**
     * Only the page on screen is resumed, because of BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT; titles
     * and page count come straight from the PageTab list.
     */
    private class TabPagerAdapter(fm: FragmentManager, private val pageTabs: List<PageTab>) : androidx.fragment.app.FragmentPagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getCount() = pageTabs.size

        override fun getPageTitle(position: Int) = pageTabs[position].title

        /**
         * Each page is built by reflection from its class, so every page class needs a public
         * no-argument constructor.
         */
        override fun getItem(position: Int): Fragment = pageTabs[position].fragmentClass.newInstance()
    }

    /**
     * Fades pages as they move away from the centre; the tablet flag picks a much steeper fade
     * than on phones.
     */
    private class AlphaPageTransformer(private val isTablet: Boolean) : ViewPager.PageTransformer {
        companion object {
            private const val TABLET_ALPHA_DELTA = 0.12f
            private const val PHONE_ALPHA_DELTA = 0.42f
        }

        /**
         * On a phone a page 0.2 away gets alpha 1 - 0.2/0.42, about 0.52, and any page beyond 0.3
         * stays at about 0.29. On a tablet a page 0.06 away is already at 0.5 and reaches 0 at
         * 0.12.
         */
        override fun transformPage(page: View, position: Float) {
            val absPosition = abs(position)
            page.alpha = if (isTablet) {
                1 - absPosition / TABLET_ALPHA_DELTA
            } else {
                // The offset is capped so neighbouring pages keep a minimum alpha on phones
                1 - (if (absPosition > 0.3f) 0.3f else absPosition) / PHONE_ALPHA_DELTA
            }
        }
    }
}
