/*
 * Drives TeamTrialViaSharingFlowActivity, the flow that makes a local group shared with a team,
 * against local API and login servers from AppStart. Before each test a group "Prod" holding host
 * web-1 is saved locally, and launch() passes that group's id and a sharing mode in the intent.
 * Tests sign up or name a team, invite a member and finish, then check server accounts and teams,
 * the activity result, and the stored group's shared flag. Helpers idle the main looper after
 * every click or edit, and waitFor polls up to 60 s for steps waiting on network replies.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import replacement.ApiServer
import replacement.LoginServer
import start.AppStart
import java.net.ServerSocket

/** The team trial flow, started as the group editor starts it, against the replacement servers. */
@RunWith(RobolectricTestRunner::class)
class TeamTrialViaSharingTest {
    private lateinit var api: ApiServer
    private lateinit var login: LoginServer
    private lateinit var activity: TeamTrialViaSharingFlowActivity
    /**
     * -1 until start() saves the group; launchAsTeamMember may overwrite it, including with -1 for
     * no group.
     */
    private var groupId = -1L
    private var hostId = -1L
    /**
     * Strong enough for continue to enable and the sign-up to go through; the weak-password test
     * uses "qwerty" instead.
     */
    private val strongPassword = "quiet-harbour-lantern-91"

    @Before
    fun start() {
        // Both servers are stopped in stop(), login first.
        AppStart.startServers("ann@example.com", "secret").let { api = it.first; login = it.second }
        val factory = SAFactory.getInstance()
        groupId = factory.groupDBAdapter.save(GroupDBModel("Prod", null, null, null))
        // The host is placed in the group so tests can check it still belongs to it after sharing.
        hostId = factory.hostDBAdapter.save(HostDBModel("web-1", "192.0.2.10").apply { groupId = this@TeamTrialViaSharingTest.groupId })
    }

    @After
    fun stop() {
        login.stop()
        api.stop()
    }

    /**
     * GROUP_SHARING by default, with the group id from start() and the editor's group name.
     */
    private fun launch(mode: String = TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name) {
        val intent = Intent(RuntimeEnvironment.getApplication(), TeamTrialViaSharingFlowActivity::class.java)
            .putExtra("group_id_key", groupId).putExtra("sharing_key", mode).putExtra("editorGroupName", "Prod")
        activity = Robolectric.buildActivity(TeamTrialViaSharingFlowActivity::class.java, intent).setup().get()
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The flow's steps are fragments in team_trial_container.
     */
    private fun screen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.team_trial_container)

    private fun view(id: Int) = activity.findViewById<View>(id)

    private fun click(id: Int) {
        view(id).performClick()
        idle()
    }

    private fun type(id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out on ${screen()}" }
            Thread.sleep(20)
            idle()
        }
    }

    /**
     * Fills team name, email and password, then waits for continue to enable, since the password
     * is checked as it is typed.
     */
    private fun signUp(email: String, password: String = strongPassword) {
        type(R.id.team_name_edit_field, "Ops")
        type(R.id.editTextLogin, email)
        type(R.id.editTextPassword, password)
        waitFor { view(R.id.continue_button).isEnabled }
        click(R.id.continue_button)
    }

    /**
     * Waits for the created-team step and its list, adds bob and checks the field is cleared and
     * the server holds one team named Ops with one invite. Done then finishes with result code
     * 1002 and the group id, leaving the group shared and the host still in it.
     */
    private fun inviteAndFinish() {
        waitFor { screen() is TeamTrialViaSharingTeamSuccessfullyCreatedFragment && view(R.id.emails_list) != null }
        type(R.id.new_team_member_field, "bob@example.com")
        click(R.id.add_another_member_button)
        waitFor { (view(R.id.emails_list) as RecyclerView).adapter!!.itemCount == 1 }
        assertEquals("", activity.findViewById<EditText>(R.id.new_team_member_field).text.toString())
        val team = api.state.teams.values.single()
        assertEquals("Ops", team.name)
        assertEquals("bob@example.com", team.invites.single().email)

        click(R.id.done_button)
        assertTrue(activity.isFinishing)
        assertEquals(1002, shadowOf(activity).resultCode)
        assertEquals(groupId, shadowOf(activity).resultIntent.getLongExtra("groupIdForUpdate", -1L))
        val factory = SAFactory.getInstance()
        assertTrue(factory.groupDBAdapter.getItemByLocalId(groupId).isShared)
        assertEquals(groupId, factory.hostDBAdapter.getItemByLocalId(hostId).groupId)
    }

    @Test
    fun signedOutUserSignsUpGetsATeamAndInvitesAMember() {
        launch()
        assertTrue(screen() is TeamTrialViaSharingOnboardingFragment)
        click(R.id.share_group)
        assertTrue(screen() is CreateTeamWithNewAccountFragment)

        signUp("new@example.com")

        inviteAndFinish()
        val account = api.state.accountByEmail("new@example.com")
        // The locally stored API key is the new account's, so signing up also signs the user in.
        assertEquals(account.apiKey, TermiusStorage.getInstance().apiKey.key)
        assertEquals(account, api.state.teams.values.single().owner)
    }

    @Test
    fun signedInUserNamesTheTeamWithoutSigningUp() {
        val ann = api.state.accountByEmail("ann@example.com")
        TermiusStorage.getInstance().setApiKey(ApiKey(ann.email, ann.apiKey, ann.salt, ann.hmacSalt))
        launch()
        click(R.id.share_group)
        assertTrue(screen() is TeamTrialCreateTeamFragment)
        // continue stays disabled until a team name is typed.
        assertFalse(view(R.id.continue_button).isEnabled)

        type(R.id.team_name_edit_field, "Ops")
        click(R.id.continue_button)

        inviteAndFinish()
        assertEquals(ann, api.state.teams.values.single().owner)
        // No account was added: ann's is still the only one.
        assertEquals(1, api.state.accounts.size)
    }

    @Test
    fun aTakenEmailShowsTheErrorAndRetryRegistersAgain() {
        launch()
        click(R.id.share_group)
        // ann's email is already taken, so sign-up ends on OopsFragment; retry registers again,
        // fails the same way, and no team is created.
        signUp("ann@example.com")
        waitFor { screen() is OopsFragment }

        click(R.id.retry_button)
        waitFor { screen() is OopsFragment && view(R.id.retry_button) != null }
        assertTrue(api.state.teams.isEmpty())

        // close returns to the sign-up form.
        click(R.id.close_button)
        assertTrue(screen() is CreateTeamWithNewAccountFragment)
    }

    @Test
    fun aWeakPasswordKeepsContinueOffAndTheLeakCheckFindsIt() {
        launch()
        click(R.id.share_group)
        type(R.id.team_name_edit_field, "Ops")
        type(R.id.editTextLogin, "new@example.com")
        type(R.id.editTextPassword, "qwerty")
        waitFor { view(R.id.tt_password_strength_warning).visibility == View.VISIBLE }
        assertFalse(view(R.id.continue_button).isEnabled)

        click(R.id.tt_check_password_hibp_events)
        val warning = activity.findViewById<android.widget.TextView>(R.id.tt_password_strength_warning)
        // The warning is expected to contain "3946737 times" for "qwerty", with the info button
        // visible.
        waitFor { warning.text.contains("3946737 times") }
        assertEquals(View.VISIBLE, view(R.id.tt_hibp_info).visibility)

        type(R.id.editTextPassword, strongPassword)
        waitFor { view(R.id.continue_button).isEnabled }
    }

    @Test
    fun networkLossShowsTheOfflineScreenAndRetrySendsThePendingStep() {
        launch()
        click(R.id.share_group)
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so requests fail to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        val settings = TermiusStorage.getInstance().sensitiveKeyValueRepository
        settings.edit().putString("api_server_url", "http://127.0.0.1:$closedPort/").commit()
        signUp("new@example.com")
        waitFor { screen() is OfflineErrorFragment && view(R.id.retry_button) != null }
        // The group's status reads 1 while the flow is offline.
        assertTrue(SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupId).status == 1)

        // With the live URL restored, retry sends the pending step and the flow goes on to
        // invites.
        settings.edit().putString("api_server_url", api.url()).commit()
        click(R.id.retry_button)

        inviteAndFinish()
    }

    @Test
    fun backAndCloseGoWhereTheStateMachineSays() {
        launch()
        click(R.id.share_group)
        // System back from the form returns to onboarding; back_button there finishes with 1002
        // and nothing is created on the server.
        activity.onBackPressed()
        idle()
        assertTrue(screen() is TeamTrialViaSharingOnboardingFragment)

        click(R.id.back_button)
        assertTrue(activity.isFinishing)
        assertEquals(1002, shadowOf(activity).resultCode)
        assertTrue(api.state.accounts.size == 1 && api.state.teams.isEmpty())
    }

    /**
     * Stores ann's key and writes her email as bytes under a fixed hex key in keyValueStorage,
     * then launches in HOST_SHARING_HAS_TEAM mode.
     */
    private fun launchAsTeamMember(group: Long) {
        val ann = api.state.accountByEmail("ann@example.com")
        TermiusStorage.getInstance().setApiKey(ApiKey(ann.email, ann.apiKey, ann.salt, ann.hmacSalt))
        TermiusStorage.getInstance().keyValueStorage.putBytes("7465616D5F696E666F5F6F776E6572", "ann@example.com".toByteArray())
        // Set before launch so the intent carries this id; -1 leads to the without-group screen.
        groupId = group
        launch(TeamTrialViaSharingFlowActivity.SharingMode.HOST_SHARING_HAS_TEAM.name)
    }

    @Test
    fun aTeamMemberSharesIntoTheTeamAtOnce() {
        launchAsTeamMember(groupId)
        assertTrue(screen() is TeamTrialShareWithGroupFragment)
        // The footer counts the hosts in the group, and start() saved one.
        assertEquals("1 host", (view(R.id.footer_text) as android.widget.TextView).text.toString())

        // Continue shares at once: the activity finishes with the group id and the group is stored
        // as shared.
        click(R.id.continue_button)

        assertTrue(activity.isFinishing)
        assertEquals(groupId, shadowOf(activity).resultIntent.getLongExtra("groupIdForUpdate", -1L))
        assertTrue(SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupId).isShared)
    }

    @Test
    fun aTeamMemberWithNoGroupNamesANewSharedOne() {
        launchAsTeamMember(-1L)
        assertTrue(screen() is TeamTrialShareWithoutGroupFragment)
        // With no group the name field is prefilled; continue creates a shared group with that
        // title and returns its new id in the result.
        assertEquals("Shared hosts", activity.findViewById<EditText>(R.id.group_name_edit_field).text.toString())

        click(R.id.continue_button)

        val newGroup = shadowOf(activity).resultIntent.getLongExtra("groupIdForUpdate", -1L)
        val stored = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(newGroup)
        assertEquals("Shared hosts", stored.title)
        assertTrue(stored.isShared)
    }
}
