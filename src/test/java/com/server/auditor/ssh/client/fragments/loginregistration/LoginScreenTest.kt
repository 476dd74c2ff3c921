/*
 * Exercises LoginActivity, launched through AppStart, against a local API server and login server.
 * Both servers start with two accounts before each test and stop after it. Tests log in through
 * the real form and read the outcome from the activity result, field errors, dialogs, toasts and
 * the values saved in TermiusStorage. Work posted to the main looper runs only when the test idles
 * it. click() idles once, while awaitIdle() keeps idling until a condition holds, so replies from
 * server threads get handled.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.widget.EditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.signin.GoogleSignInActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.ApiServer
import replacement.ApiState
import replacement.LoginServer
import start.AppStart

/** The login screen, started as the launcher starts it, against the replacement servers. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    private lateinit var api: ApiServer
    private lateinit var login: LoginServer
    private lateinit var screen: LoginActivity

    @Before
    fun start() {
        AppStart.startServers("ann@example.com", "secret", "otp@example.com", "secret").let {
            api = it.first
            login = it.second
        }
        screen = AppStart.launch()
    }

    @After
    fun stop() {
        login.stop()
        api.stop()
    }

    private fun field(id: Int) = screen.findViewById<EditText>(id)

    private fun click(id: Int) {
        screen.findViewById<android.view.View>(id).performClick()
        // Idling runs what the click posted to the main thread before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun string(id: Int) = screen.getString(id)

    @Test
    fun registeredUserLogsInAndTheLoginIsStored() {
        AppStart.logIn(screen, "ann@example.com", "secret")

        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val storage = TermiusStorage.getInstance()
        val account = api.state.accountByEmail("ann@example.com")
        // The stored key and HMAC salt must be the server's values for this account.
        assertEquals(account.apiKey, storage.apiKey.key)
        assertEquals(account.hmacSalt, storage.apiKey.base64HMacSalt)
        assertEquals("Free", storage.planType)
        assertFalse(storage.isUserInTeam)
    }

    @Test
    fun eachRefusalShowsItsError() {
        // Empty fields are caught on the screen, and each field gets its own error.
        AppStart.logIn(screen, "", "")
        assertEquals(string(R.string.enter_email), field(R.id.editTextLogin).error)
        assertEquals(string(R.string.error_empty_password), field(R.id.editTextPassword).error)

        AppStart.logIn(screen, "bob@example.com", "secret")
        // An unknown email shows the server's text on the email field.
        assertEquals("No account is registered with this email.", field(R.id.editTextLogin).error)

        AppStart.logIn(screen, "ann@example.com", "wrong")
        assertEquals(string(R.string.login_wrong_password), field(R.id.editTextPassword).error)

        // With N failures allowed, the wrong password above plus N − 1 here makes N. Even the
        // right password then gets the blocked dialog.
        repeat(ApiState.MAX_FAILURES - 1) { AppStart.logIn(screen, "ann@example.com", "wrong") }
        AppStart.logIn(screen, "ann@example.com", "secret")
        val blocked = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(string(R.string.login_blocked), shadowOf(blocked).message)

        // With the login server stopped, the attempt ends in a network-error toast and the screen
        // stays open.
        login.stop()
        AppStart.logIn(screen, "ann@example.com", "secret")
        assertEquals(string(R.string.login_network_error), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // None of the attempts above stored a key.
        assertNull(TermiusStorage.getInstance().apiKey)
    }

    @Test
    fun twoFactorCodeIsAskedForAndChecked() {
        val account = api.state.accountByEmail("otp@example.com")
        // A 20-byte random secret turns on one-time codes for this account, so login stops at the
        // code dialog.
        account.otpSecret = ApiState.randomBytes(20)
        AppStart.logIn(screen, "otp@example.com", "secret")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)

        // A code containing a letter must be rejected with the invalid-code message.
        dialog.findViewById<EditText>(R.id.two_factor_code).setText("000000x")
        dialog.findViewById<android.view.View>(R.id.two_factor_submit).performClick()
        // The submit button is enabled again once the check is done, which marks the reply as
        // handled.
        awaitIdle { dialog.findViewById<android.view.View>(R.id.two_factor_submit).isEnabled }
        assertEquals("The one-time code is invalid.", dialog.findViewById<android.widget.TextView>(R.id.two_factor_error).text.toString())

        dialog.findViewById<EditText>(R.id.two_factor_code)
            .setText(ApiState.totp(account.otpSecret, System.currentTimeMillis() / 30_000))
        dialog.findViewById<android.view.View>(R.id.two_factor_submit).performClick()
        awaitIdle { screen.isFinishing }
        assertFalse(dialog.isShowing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals(account.apiKey, TermiusStorage.getInstance().apiKey.key)
    }

    @Test
    fun forgotPasswordSendsTheLinkAndShowsTheRecoveryStep() {
        field(R.id.editTextLogin).setText("ann@example.com")
        // The dialog opened by the forgot-password button is prefilled from the email field.
        click(R.id.buttonForgotPassword)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("ann@example.com", dialog.findViewById<EditText>(R.id.editTextDialog).text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitIdle { screen.findViewById<android.view.View>(R.id.recovery_back_button) != null }
        // Sending created a reset token for the account on the server.
        assertNotNull(api.state.accountByEmail("ann@example.com").passwordResetToken)

        click(R.id.recovery_encryption_link)
        // The link may open as a started activity or, if none starts, appear as a dialog's
        // message; either form is accepted.
        val link = shadowOf(screen).nextStartedActivity?.data?.toString()
            ?: shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).message.toString()
        assertEquals(string(R.string.learn_more_about_encryption_link), link)

        // Back leaves the recovery step and shows the login form again without finishing the
        // screen.
        click(R.id.recovery_back_button)
        assertNotNull(field(R.id.editTextLogin))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun googleSignInButtonReachesTheStandIn() {
        click(R.id.google_sign_in_button)
        val started = shadowOf(screen).nextStartedActivityForResult
        assertEquals(GoogleSignInActivity::class.java.name, started.intent.component?.className)

        // A cancelled result is fed back and must end in the sign-in-failed toast.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, Intent())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(string(R.string.login_google_sign_in_failed), ShadowToast.getTextOfLatestToast())
    }

    /**
     * Runs the main looper every 20 ms until done() holds, checking after each idle, and fails
     * after 60 seconds.
     */
    private fun awaitIdle(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out")
    }
}
