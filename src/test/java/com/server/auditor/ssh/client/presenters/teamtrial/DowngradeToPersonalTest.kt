/*
 * Robolectric tests of DowngradeToPersonalActivity against a local ApiServer. @Before seeds an
 * account owning a team on trial, with a shared group, a host in that group and a Telnet config.
 * It also marks the device as signed in as the team's owner. Each test starts the activity and
 * polls the main looper until the activity finishes or shows an error fragment. It then checks the
 * server's state objects directly, along with the local preferences and storage. The API URL is
 * read from preferences, so a test can point the app elsewhere between steps.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.utils.sharing.GroupSharingHelper
import com.server.auditor.ssh.client.utils.sharing.shareGroup
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.time.Instant

/** The downgrade of a team trial, started as the plan screen starts it, against the replacement server. */
@RunWith(RobolectricTestRunner::class)
class DowngradeToPersonalTest {
    /**
     * A key name, used exactly as it stands; the team's name "Ops" is stored under it and must be
     * emptied by the downgrade.
     */
    private val teamNameKey = "7465616D5F696E666F5F6E616D65"
    private lateinit var server: ApiServer
    private lateinit var account: ApiState.Account
    private lateinit var activity: DowngradeToPersonalActivity
    private val storage get() = TermiusStorage.getInstance()

    @Before
    fun startServer() {
        server = ApiServer.start(0, "ann@example.com", "secret")
        account = server.state.accountByEmail("ann@example.com")
        // The trial runs for one hour from the time the test starts.
        val team = server.state.createTeam(account, "Ops")
        team.trialFrom = Instant.now()
        team.trialUntil = team.trialFrom.plusSeconds(3600)
        val group = server.state.addRecord(team.shared("groups"), record("label", "Prod"))
        // The host's group field holds the id the server gave the group, so the link can be
        // checked after both are moved.
        val host = record("address", "db.example.com").apply { add("group", group.get("id")) }
        server.state.addRecord(team.shared("hosts"), host)
        // Port "23" is kept only when Telnet is enabled.
        server.state.addRecord(team.shared("telnet_configs"), record("port", "23"))
        useServer(server.url())
        storage.setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
        storage.preferences.edit().putBoolean("key_is_team_owner", true).commit()
        storage.keyValueStorage.putBytes(teamNameKey, "Ops".toByteArray())
        // A second key name, used as it stands, holding the account's email.
        storage.keyValueStorage.putBytes("7465616D5F696E666F5F6F776E6572", account.email.toByteArray())
    }

    @After
    fun stopServer() = server.stop()

    private fun record(name: String, value: String) = JsonObject().apply { addProperty(name, value) }

    /**
     * commit writes synchronously, so the new URL is in place before the next request.
     */
    private fun useServer(url: String) = storage.preferences.edit().putString("api_server_url", url).commit()

    /**
     * setup takes the activity through its lifecycle, which starts the downgrade flow.
     */
    private fun start() {
        val app = RuntimeEnvironment.getApplication()
        activity = Robolectric.buildActivity(
            DowngradeToPersonalActivity::class.java, Intent(app, DowngradeToPersonalActivity::class.java)
        ).setup().get()
    }

    /**
     * The fragment in the content container. It is used to detect the error screens and to name
     * the current screen in a timeout.
     */
    private fun screen() = activity.supportFragmentManager.findFragmentById(android.R.id.content)

    /**
     * Polls for up to 10 s of wall time. The sleep lets network threads progress, and idle runs
     * what they posted to the main looper. On timeout, check throws with the current screen in its
     * message.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out on ${screen()}" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun teamTrialBecomesAPersonalAccount() {
        // Precondition: the seeded storage makes the device count as in a team.
        assertTrue(storage.isUserInTeam)
        start()
        waitFor { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertNull(server.state.teamOf(account))
        assertTrue(server.state.teams.isEmpty())
        // single() also asserts that exactly one group and one host were moved to the account.
        val group = account.groups.single().asJsonObject
        assertEquals("Prod", group.get("label").asString)
        // The moved host still points at the moved group's id.
        assertEquals(group.get("id"), account.hosts.single().asJsonObject.get("group"))
        // Telnet is off in the settings, so the Telnet config is not carried over.
        assertEquals(0, account.records("telnet_configs").size())
        assertFalse(storage.preferences.contains("key_is_team_owner"))
        // The account type becomes "Free" and the team name entry is emptied.
        assertEquals("Free", storage.preferences.getString("key_account_user_type", null))
        assertEquals(0, storage.keyValueStorage.getBytes(teamNameKey, ByteArray(0)).size)
        assertFalse(storage.isUserInTeam)
    }

    @Test
    fun groupSharedFromTheDeviceComesBackAsTheOwnersOwn() {
        val group = GroupDBModel("Web", null, null, null).apply { isShared = true }
        val app = RuntimeEnvironment.getApplication()
        // Shares a new group from the device with no-op callbacks. The group is then followed
        // through its local row.
        shareGroup(GroupSharingHelper(app, null, SAFactory.getInstance().syncServiceHelper), group, {}, {}, {})
        val stored = { SAFactory.getInstance().groupDBAdapter.getItemByLocalId(group.idInDatabase) }
        // Waits until the sharing sync has set the local row's status to 0.
        waitFor { stored().status == 0 }
        // Finds the server record whose id equals the local row's idOnServer and returns its
        // title.
        val title = { records: com.google.gson.JsonArray ->
            records.single { it.asJsonObject["id"].asLong == stored().idOnServer }.asJsonObject["title"].asString }
        assertEquals("Web", title(server.state.teamOf(account).shared("groups")))
        start()
        waitFor { activity.isFinishing }
        assertEquals("Web", title(account.groups))
        // After the downgrade, a full sync clears the local row's shared flag.
        SAFactory.getInstance().syncServiceHelper.startFullSync()
        waitFor { !stored().isShared }
    }

    @Test
    fun withTelnetOnTheTelnetConfigsAreKept() {
        // With Telnet enabled in the settings, the Telnet config is kept.
        storage.preferences.edit().putBoolean("telnet_enabled", true).commit()
        start()
        waitFor { activity.isFinishing }
        assertEquals("23", account.records("telnet_configs").single().asJsonObject.get("port").asString)
    }

    @Test
    fun networkFailureShowsItsErrorAndRetrySucceeds() {
        // Port 1 on loopback is not served, so the request fails and the connection error screen
        // appears.
        useServer("http://127.0.0.1:1/")
        start()
        waitFor { screen() is DowngradeConnectionErrorFragment }
        // The failed attempt leaves the team on the server.
        assertTrue(server.state.teamOf(account) != null)
        // With the real URL restored, the error screen's action retries and the downgrade
        // completes.
        useServer(server.url())
        activity.findViewById<View>(R.id.step_action).performClick()
        waitFor { activity.isFinishing }
        assertNull(server.state.teamOf(account))
    }

    @Test
    fun withoutASignedInAccountTheErrorIsUnknown() {
        // With no API key stored, the flow shows the unknown error. Closing it finishes the
        // activity and leaves the team untouched.
        storage.setApiKey(null)
        start()
        waitFor { screen() is DowngradeUnknownErrorFragment }
        activity.findViewById<View>(R.id.step_close).performClick()
        assertTrue(activity.isFinishing)
        assertTrue(server.state.teamOf(account) != null)
    }
}
