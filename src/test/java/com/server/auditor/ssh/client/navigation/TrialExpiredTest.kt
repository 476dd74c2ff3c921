/*
 * Checks the plan screen shown after a trial ends: its three plan tabs, each page's header, what
 * the store offers when it has no products, and where each plan button leads. start() builds
 * TermiusTrialExpiredActivity through setup(), so storage written before it decides warnings and
 * button labels. Pages are switched by setting the ViewPager's item and draining the main looper.
 * Other activities the screen starts are read back from its Robolectric shadow instead of running.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Looper
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The plan screen shown when a trial has expired, with the billing stand-in (unpaid). */
@RunWith(RobolectricTestRunner::class)
class TrialExpiredTest {
    /**
     * Rebuilt by start() in each test, after any storage that test sets up.
     */
    private lateinit var activity: TermiusTrialExpiredActivity

    private fun start() {
        val app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(
            TermiusTrialExpiredActivity::class.java, Intent(app, TermiusTrialExpiredActivity::class.java)
        ).setup().get()
    }

    /**
     * The !! fails as soon as an id is missing from the layout, so a missing view is reported at
     * the lookup.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /**
     * The page change posts work to the main looper; idling runs it so the header and plan groups
     * match the new page before asserting.
     */
    private fun showPage(page: Int) {
        view<ViewPager>(R.id.view_pager).currentItem = page
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun click(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsThePlansAnswersUnpaidAndOpensTheWizard() {
        start()
        val tabs = view<TermiusTabStrip>(R.id.tab_strip)
        // Tabs are the strip's TextView children, read in order.
        assertEquals(listOf("Basic", "Premium", "Team"), (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text })
        assertEquals("Your trial has ended", text(R.id.header_title))
        assertTrue(view<View>(R.id.basic_plan_group).isShown)
        // The first page hides the back button.
        assertFalse(view<View>(R.id.back_button).isShown)

        showPage(1)
        assertEquals("Keep every feature", text(R.id.header_title))
        // The store has no products: nothing can be bought, and a restore finds no purchase.
        assertFalse(view<View>(R.id.premium_plan_group).isShown)
        // With no products, a restore reports nothing found in a Snackbar and pro mode stays off.
        click(R.id.restore_subscription_button)
        assertEquals("No subscription found", text(com.google.android.material.R.id.snackbar_text))
        assertFalse(TermiusStorage.getInstance().isProMode)

        showPage(2)
        assertEquals("Create a new team", text(R.id.team_plan_button))
        // The team button starts TeamCreationActivity for a result with request code 6273; sending
        // RESULT_OK back finishes this screen as well.
        click(R.id.team_plan_button)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(TeamCreationActivity::class.java.name, started.intent.component!!.className)
        assertEquals(6273, started.requestCode)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun teamOwnerIsWarnedAndCanManageTheTeam() {
        // An API key and the team-owner flag are stored before start(), so the screen treats the
        // user as a team owner from creation.
        TermiusStorage.getInstance().setApiKey(ApiKey("ann@example.com", "key", "salt", "hmac"))
        TermiusStorage.getInstance().preferences.edit().putBoolean("key_is_team_owner", true).commit()
        start()
        val warning = view<TextView>(R.id.basic_plan_warning)
        assertTrue(warning.isShown)
        // single() requires exactly one StyleSpan in the warning; the bold range must cover a
        // fixed phrase.
        val bold = (warning.text as Spanned).getSpans(0, warning.text.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("members will lose the shared data", warning.text.subSequence(
            (warning.text as Spanned).getSpanStart(bold), (warning.text as Spanned).getSpanEnd(bold)).toString())

        // Each plan page has its own warning, and the basic one is hidden once the Premium page
        // shows.
        showPage(1)
        assertFalse(warning.isShown)
        assertTrue(view<View>(R.id.premium_plan_warning).isShown)

        showPage(2)
        assertEquals("Manage team", text(R.id.team_plan_button))
        // For an owner, the team button opens a dialog whose message is a billing address carrying
        // the account email, instead of starting the wizard.
        click(R.id.team_plan_button)
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("https://account.example/billing?email=ann@example.com", dialog.message.toString())

        // back_button returns to page 0 rather than leaving the screen.
        click(R.id.back_button)
        assertEquals(0, view<ViewPager>(R.id.view_pager).currentItem)
        // For an owner, Basic starts DowngradeToPersonalActivity and finishes this screen.
        click(R.id.basic_plan_button)
        assertEquals(DowngradeToPersonalActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun basicPlanEndsTheScreenWhichBackCannotLeave() {
        start()
        // System back is ignored, so a plan choice is the way out; without a team, Basic just
        // finishes.
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        click(R.id.basic_plan_button)
        assertTrue(activity.isFinishing)
    }
}
