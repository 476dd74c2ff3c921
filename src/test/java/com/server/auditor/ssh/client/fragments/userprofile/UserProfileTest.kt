/*
 * Exercises UserProfileActivity against local API and login servers, started before each test with
 * two accounts. Tests sign in either by storing Ann's API key directly or by logging in through
 * the launched login screen. They then open the profile through Robolectric and drive its views
 * and dialogs. Server calls finish on other threads, so waitFor() alternates sleeping and idling
 * the main looper until a condition holds, and toastAfter() uses it to capture the next toast.
 * Ann's server-side account is shared with the test, so changing its name, email or one-time
 * secret changes what the server answers.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.SessionManager
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.ApiServer
import replacement.ApiState
import replacement.LoginServer
import start.AppStart

/** The profile screen, started from its host, against the replacement servers. */
@RunWith(RobolectricTestRunner::class)
class UserProfileTest {
    private lateinit var api: ApiServer
    private lateinit var login: LoginServer
    private lateinit var ann: ApiState.Account
    private lateinit var screen: UserProfileActivity

    @Before
    fun start() {
        AppStart.startServers("ann@example.com", "secret", "bob@example.com", "secret").let {
            api = it.first
            login = it.second
        }
        // The server's own account object. Tests change its fields and read them back to see what
        // the server did.
        ann = api.state.accountByEmail("ann@example.com")
    }

    @After
    fun stop() {
        login.stop()
        api.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks before each sleep and gives up after 20 seconds. A timeout fails through the final
     * assertTrue rather than throwing from the loop.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            idle()
        }
        assertTrue(done())
    }

    /**
     * Signs in without the login server by storing Ann's key and salts directly.
     */
    private fun signIn() = TermiusStorage.getInstance().setApiKey(ApiKey(ann.email, ann.apiKey, ann.salt, ann.hmacSalt))

    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), UserProfileActivity::class.java)
        // setup() takes the activity through create, start and resume. The idle then runs whatever
        // those steps posted.
        screen = Robolectric.buildActivity(UserProfileActivity::class.java, intent).setup().get()
        idle()
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        screen.findViewById<View>(id).performClick()
        idle()
    }

    private fun toastAfter(action: () -> Unit): String {
        // Resetting first keeps an older toast from being taken as the answer.
        ShadowToast.reset()
        action()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast().toString()
    }

    private fun changeEmail(email: String, password: String) {
        // Fills the newest alert dialog, so the change-email dialog must be the one on top.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.change_email_field).setText(email)
        dialog.findViewById<EditText>(R.id.change_email_password).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    private fun enterCode(code: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.two_factor_code).setText(code)
        dialog.findViewById<View>(R.id.two_factor_submit).performClick()
    }

    private fun checkPassword(password: String) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Fills the password prompt, which is the newest alert dialog; the idle lets a locally
        // caught error show before the test looks.
        dialog.findViewById<EditText>(R.id.editTextDialog).setText(password)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun signedInUserSeesTheAccountAndItsSync() {
        open()
        // Before any sign-in, the email view is empty.
        assertEquals("", text(R.id.profile_email))
        ann.fullName = "Ann Lee"
        val loginScreen = AppStart.launch()
        AppStart.logIn(loginScreen, "ann@example.com", "secret")
        assertTrue(loginScreen.isFinishing)
        open()
        waitFor { text(R.id.profile_email) == "ann@example.com" }
        assertEquals("Ann Lee", text(R.id.profile_name))
        // The avatar shows the initials of the full name, so "Ann Lee" gives "AL".
        assertEquals("AL", text(R.id.profile_avatar))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.profile_progress).visibility)
        // A refresh syncs: a server error shows, without the server the stored account stays, with a message.
        api.route("GET", "/api/sync/full/") { ApiServer.Reply.detail(503, "Down for maintenance.") }
        click(R.id.profile_refresh)
        // The 503 from the routed sync call appears as the status text, with the code filled into
        // the message.
        waitFor { text(R.id.profile_status) == screen.getString(R.string.profile_sync_error, 503) }
        api.stop()
        // With the server down, a refresh only toasts the network error, and the stored account
        // stays on screen.
        assertEquals(screen.getString(R.string.profile_sync_network_error), toastAfter { click(R.id.profile_refresh) })
        assertEquals("ann@example.com", text(R.id.profile_email))
    }

    @Test
    fun emailChangesWithAndWithoutAOneTimeCode() {
        signIn()
        open()
        click(R.id.profile_change_email)
        assertEquals("ann@example.com", ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.change_email_field).text.toString())
        // The change updates the screen, the server account and the username of the stored key.
        assertEquals(screen.getString(R.string.profile_email_changed), toastAfter { changeEmail("ann@example.org", "secret") })
        assertEquals("ann@example.org", text(R.id.profile_email))
        assertEquals("ann@example.org", ann.email)
        assertEquals("ann@example.org", TermiusStorage.getInstance().apiKey!!.username)

        // Once a secret is set, the same kind of change must pass through a one-time-code dialog.
        ann.otpSecret = ApiState.randomBytes(20)
        click(R.id.profile_change_email)
        changeEmail("ann@example.net", "secret")
        waitFor { ShadowDialog.getLatestDialog().findViewById<View>(R.id.two_factor_code) != null && ShadowDialog.getLatestDialog().isShowing }
        // Sends 000000 as the wrong code, or 999999 if 000000 happens to be valid for the secret
        // right now.
        enterCode("000000".takeUnless { ApiState.isOtpValid(ann.otpSecret, it) } ?: "999999")
        val error = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.two_factor_error)
        // The invalid-code error shows inside the dialog, which stays open for another try.
        waitFor { error.visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.profile_code_invalid), error.text.toString())
        val code = ApiState.totp(ann.otpSecret, System.currentTimeMillis() / 30_000L)
        assertEquals(screen.getString(R.string.profile_email_changed), toastAfter { enterCode(code) })
        assertEquals("ann@example.net", ann.email)
        // A correct code completes the change and closes the code dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun emailChangeShowsEachError() {
        signIn()
        open()
        click(R.id.profile_change_email)
        // A wrong password ends in the invalid-password toast.
        assertEquals(screen.getString(R.string.new_crypto_migration_invalid_password), toastAfter { changeEmail("ann@example.org", "wrong") })
        click(R.id.profile_change_email)
        changeEmail("bob@example.com", "secret")
        // A taken email reopens the dialog with the typed email kept and the server's message set
        // as the field error.
        waitFor { ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.change_email_field)?.error != null }
        val reopened = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(reopened.isShowing)
        assertEquals("bob@example.com", reopened.findViewById<EditText>(R.id.change_email_field).text.toString())
        assertEquals("This email is already in use.", reopened.findViewById<EditText>(R.id.change_email_field).error.toString())
        api.stop()
        // With the server stopped, the change toasts the network error, and Ann's email stays
        // unchanged.
        assertEquals(screen.getString(R.string.new_crypto_network_error), toastAfter { changeEmail("ann@example.org", "secret") })
        assertEquals("ann@example.com", ann.email)
    }

    @Test
    fun passwordCheckOpensTheTwoFactorStepTheSettingNames() {
        signIn()
        open()
        click(R.id.profile_two_factor)
        // An empty password is caught on the screen as a field error, and the same dialog stays
        // open.
        checkPassword("")
        val field = ShadowAlertDialog.getLatestAlertDialog().findViewById<EditText>(R.id.editTextDialog)
        assertEquals(screen.getString(R.string.error_empty_password), field.error.toString())
        assertEquals(screen.getString(R.string.new_crypto_migration_invalid_password), toastAfter { checkPassword("wrong") })
        // A wrong password shows a toast and clears the earlier field error.
        assertNull(field.error)
        // With the right password, the toast follows settings_two_factor_enabled: the off text
        // while the flag is unset, the on text once it is true.
        assertEquals(screen.getString(R.string.profile_two_factor_off), toastAfter { checkPassword("secret") })
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit().putBoolean("settings_two_factor_enabled", true).commit()
        click(R.id.profile_two_factor)
        assertEquals(screen.getString(R.string.profile_two_factor_on), toastAfter { checkPassword("secret") })
    }

    @Test
    fun logoutAfterConfirmationEndsTheSession() {
        signIn()
        open()
        click(R.id.profile_logout)
        // Logging out needs a confirmation in an alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }
        assertNull(TermiusStorage.getInstance().apiKey)
        // The session ends: the stored key is gone and LoginActivity is started.
        assertEquals(LoginActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // A key the server refuses ends the session too.
        TermiusStorage.getInstance().setApiKey(ApiKey(ann.email, "refused", ann.salt, ann.hmacSalt))
        open()
        // A key the server refuses shows the not-authorized status and disables email changes.
        waitFor { text(R.id.profile_status) == screen.getString(R.string.profile_not_authorized) }
        assertFalse(screen.findViewById<View>(R.id.profile_change_email).isEnabled)
        click(R.id.profile_two_factor)
        // The next server call with that key ends the session, so the key is cleared and the
        // screen closes.
        assertEquals(screen.getString(R.string.profile_session_ended), toastAfter { checkPassword("secret") })
        waitFor { screen.isFinishing }
        assertNull(TermiusStorage.getInstance().apiKey)
    }

    @Test
    fun anotherAccountLoggedInAfterALogOutSeesNoneOfTheFirstOnes() {
        // Making Ann a team owner sets the team flags and the Team account type when she logs in.
        api.state.createTeam(ann, "Ops")
        AppStart.logIn(AppStart.launch(), "ann@example.com", "secret")
        val storage = TermiusStorage.getInstance()
        assertTrue(storage.isUserInTeam && SessionManager.getInstance().isTeamOwner)
        assertEquals("Team", storage.preferences.getString("key_account_user_type", null))
        // A local group and a schema version are left behind so the next login can show whether
        // logout cleared them.
        SAFactory.getInstance().groupDBAdapter.save(GroupDBModel("Ann's", null, null, null))
        storage.sensitiveKeyValueRepository.edit().putString("encryption_schema_version", "v5").commit()
        open()
        click(R.id.profile_logout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { screen.isFinishing }

        AppStart.logIn(AppStart.launch(), "bob@example.com", "secret")
        assertEquals("bob@example.com", storage.apiKey.username)
        // After Bob logs in, none of Ann's team flags, schema version or groups remain, and his
        // account type is Free.
        assertFalse(storage.isUserInTeam || SessionManager.getInstance().isTeamOwner)
        assertEquals("Free", storage.preferences.getString("key_account_user_type", null))
        assertNull(storage.sensitiveKeyValueRepository.getString("encryption_schema_version", null))
        assertTrue(SAFactory.getInstance().groupDBAdapter.items.isEmpty())
    }

    @Test
    fun closeLeavesTheScreen() {
        open()
        // Close only finishes the screen.
        click(R.id.profile_close)
        assertTrue(screen.isFinishing)
    }
}
