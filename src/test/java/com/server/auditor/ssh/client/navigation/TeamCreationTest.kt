/*
 * Drives TeamCreationActivity under Robolectric against a local ApiServer, checking the steps the
 * wizard shows and the team, invites and preferences that end up on the server and in storage.
 * Before each test, startServer registers one account, points the app's API URL at the server and
 * stores that account's API key, then builds the activity. The activity therefore starts with a
 * signed-in user. Helpers click or type on views by id and drain the main looper, and waitFor
 * polls for steps that appear only after network replies arrive.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.ApiServer
import replacement.ApiState

/** The create-team wizard, started as the plan screen starts it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class TeamCreationTest {
    /**
     * Created again for each test; tests read its address back through url() rather than assuming
     * a port.
     */
    private lateinit var server: ApiServer
    private lateinit var account: ApiState.Account
    private lateinit var activity: TeamCreationActivity

    @Before
    fun startServer() {
        // Order matters: the URL and the API key are in storage before buildActivity().setup()
        // runs, so whatever the activity reads at creation already points at this server and
        // account.
        server = ApiServer.start(0, "ann@example.com", "secret")
        account = server.state.accountByEmail("ann@example.com")
        useServer(server.url())
        // The ApiKey is built from the server's own account record, so the app and the server hold
        // the same key and salts.
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        val app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(TeamCreationActivity::class.java, Intent(app, TeamCreationActivity::class.java))
            .setup().get()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Uses commit(), which writes synchronously, so the new URL is in place before the next line
     * runs. failedRequestsOfferToTryAgain calls it mid-test to switch between an unreachable
     * address and the live server.
     */
    private fun useServer(url: String) =
        TermiusStorage.getInstance().preferences.edit().putString("api_server_url", url).commit()

    /**
     * The current wizard step is whichever fragment sits in android.R.id.content, so tests
     * identify steps by fragment class.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    /**
     * performClick runs the listener inline, but work the listener posts to the main looper runs
     * only on idle(), so each click is followed by draining the looper.
     */
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Does not idle the looper, so text watchers run inline but posted work waits for the next
     * click or waitFor.
     */
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * Returns "" when the layout shows no error, so comparing with "" means the error was cleared.
     */
    private fun error(id: Int) = activity.findViewById<TextInputLayout>(id).error?.toString() ?: ""

    /**
     * Polls every 10 ms for up to 10 s and idles the looper each round so results posted from
     * background requests are delivered. On timeout the message names the fragment on screen. A
     * step that arrives after 250 ms passes on about the 25th round.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out on ${screen()}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Leaves the promotion step, names the team, then enters each email, pressing add between
     * emails but not after the last, so the final address is still in the field when create is
     * pressed. For ("Ops", bob, carol) that is: type bob, add, type carol, create.
     */
    private fun fillForm(name: String, vararg emails: String) {
        click(R.id.step_action)
        type(R.id.team_name_edit_field, name)
        emails.forEachIndexed { i, email ->
            type(R.id.new_team_member_field, email)
            if (i < emails.size - 1) click(R.id.add_another_member_button)
        }
        click(R.id.create_button)
    }

    @Test
    fun createsATeamAndSendsItsInvites() {
        // The wizard opens on the promotion step, which fillForm's first click leaves.
        assertTrue(screen() is PromotionFragment)
        fillForm("Ops", "bob@example.com", "carol@example.com")
        waitFor { screen() is SuccessFragment }
        // Server state is read only after SuccessFragment shows, and invites are expected in the
        // order the emails were typed.
        val team = server.state.teamOf(account)
        assertEquals("Ops", team.name)
        assertEquals(listOf("bob@example.com", "carol@example.com"), team.invites.map { it.email })
        val preferences = TermiusStorage.getInstance().preferences
        assertTrue(preferences.getBoolean("key_is_team_owner", false))
        assertEquals("Trial", preferences.getString("key_account_user_type", null))
        // On the success step, step_action finishes the activity with RESULT_OK for the caller.
        click(R.id.step_action)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun emptyNameAndEmptyInvitesShowTheirErrorsAndBackLeaves() {
        // With both fields empty, create shows one error per field, and pressing add on an empty
        // field shows a separate message.
        click(R.id.step_action)
        click(R.id.create_button)
        assertEquals("Team name is required", error(R.id.team_name_input_layout))
        assertEquals("Invite at least one member", error(R.id.new_team_member_input_layout))
        click(R.id.add_another_member_button)
        assertEquals("Enter an e-mail first", error(R.id.new_team_member_input_layout))
        // Typing a name clears its error with no click, so validation runs as the text changes.
        type(R.id.team_name_edit_field, "Ops")
        assertEquals("", error(R.id.team_name_input_layout))
        assertTrue(screen() is CreateTeamFragment)
        // back_button goes back one step, system back then finishes, and no team reaches the
        // server.
        click(R.id.back_button)
        assertTrue(screen() is PromotionFragment)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(server.state.teamOf(account))
    }

    @Test
    fun refusedEmailIsListedAndCanBeReplaced() {
        // The server refuses "bob@example", and the null team below shows that no team is created
        // when an invite is refused.
        fillForm("Ops", "bob@example", "carol@example.com")
        waitFor { screen() is InvitesNotSentFragment }
        assertEquals("These e-mails were refused:\nbob@example", activity.findViewById<TextView>(R.id.step_message).text.toString())
        assertNull(server.state.teamOf(account))
        click(R.id.step_action)
        val list = activity.findViewById<RecyclerView>(R.id.entered_members_emails)
        assertEquals(2, list.adapter!!.itemCount)
        // A RecyclerView creates no view holders until it is measured and laid out, so both are
        // forced before looking up the holder at position 0.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.remove_email_button).performClick()
        assertEquals(1, list.adapter!!.itemCount)
        type(R.id.new_team_member_field, "bob@example.com")
        // bob is typed into the field, not the list, and is sent after carol, so the saved order
        // is carol then bob.
        click(R.id.create_button)
        waitFor { screen() is SuccessFragment }
        assertEquals(listOf("carol@example.com", "bob@example.com"), server.state.teamOf(account).invites.map { it.email })
    }

    @Test
    fun failedRequestsOfferToTryAgain() {
        // Nothing is expected to listen on port 1 locally, so the request cannot connect and the
        // wizard shows its network error step.
        useServer("http://127.0.0.1:1/")
        fillForm("Ops", "bob@example.com")
        waitFor { screen() is NetworkErrorFragment }
        // Giving the account a team directly on the server makes the retried create fail as
        // unexpected; clearing all teams afterwards lets the second retry succeed.
        server.state.createTeam(account, "Dev")
        useServer(server.url())
        click(R.id.step_action)
        waitFor { screen() is UnexpectedErrorFragment }
        server.state.teams.clear()
        click(R.id.step_action)
        waitFor { screen() is SuccessFragment }
        // The team is named Ops, not Dev, so the retries resend the wizard's own form data.
        assertEquals("Ops", server.state.teamOf(account).name)
    }
}
