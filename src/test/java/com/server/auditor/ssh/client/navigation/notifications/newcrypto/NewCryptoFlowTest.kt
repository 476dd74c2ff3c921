/*
 * Runs NewCryptoActivity against a local ApiServer through moving an account to the new crypto:
 * checking the account, entering the old password or replacing it with an e-mailed code, then
 * finishing. Before each test the server holds one account whose password is "old password", and
 * the URL and key are in storage. Each test shapes the server and storage before calling open().
 * Because the flow works off the main thread, click waits for its button to be shown and enabled,
 * and waitFor polls for up to 60 s while moving the looper clock forward. Results are checked on
 * both sides: verifiers and password hashes on the server, and keys, salts and schema version
 * stored locally.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ProgressBar
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.repositories.notifications.CacheItemsState
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository.CacheResultState
import com.server.auditor.ssh.client.crypto.CryptoSettings
import com.server.auditor.ssh.client.crypto.Pbkdf2KeyDeriver
import com.server.auditor.ssh.client.crypto.storage.KeyStoredListener
import com.google.gson.JsonParser
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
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
import org.robolectric.shadows.ShadowToast
import replacement.ApiServer
import replacement.ApiState
import java.time.Duration
import java.util.Base64

/** The move to the new crypto, run from its host screen against the replacement API server. */
@RunWith(RobolectricTestRunner::class)
class NewCryptoFlowTest {
    private lateinit var server: ApiServer
    private lateinit var account: ApiState.Account
    private lateinit var activity: NewCryptoActivity

    @Before
    fun start() {
        server = ApiServer.start(0, "ann@example.com", "old password")
        account = server.state.accountByEmail("ann@example.com")
        // The URL and API key are stored before open() runs, so the activity's first request
        // already targets this server and account.
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit().putString("api_server_url", server.url()).commit()
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
    }

    @After
    fun stop() = server.stop()

    private fun open() {
        // The 7 matches the second value of the cached item the first test expects removed, while
        // the item carrying 8 is kept.
        val intent = Intent(RuntimeEnvironment.getApplication(), NewCryptoActivity::class.java).putExtra("team_id", 7)
        activity = Robolectric.buildActivity(NewCryptoActivity::class.java, intent).setup().get()
    }

    /**
     * Each round moves the main looper's clock forward by 100 ms instead of only running what is
     * due, so delayed posts such as countdown ticks fire. With 10 ms real sleeps, the 60 s
     * deadline limits wall time, not looper time.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out " + dump() }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * On timeout, walks the view tree from the decor view and joins the text of each shown
     * TextView in brackets, so the failure shows what the screen said.
     */
    private fun dump(): String { val out = StringBuilder(); fun walk(v: View) { if (v is TextView && v.isShown) out.append("[" + v.text + "] "); if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i)) }; walk(activity.window.decorView); return out.toString() }

    private fun view(id: Int): View? = activity.findViewById(id)
    /**
     * A view not yet inflated counts as not shown, so waits can begin before its screen exists.
     */
    private fun shown(id: Int) = view(id)?.isShown == true
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Waits for the button to be shown and enabled, so a test can press the next step's button
     * straight after the step that reveals it. Unlike the other helpers it does not idle after the
     * click; the next waitFor does.
     */
    private fun click(id: Int) {
        waitFor { shown(id) && view(id)!!.isEnabled }
        view(id)!!.performClick()
    }

    /**
     * Rebuilds the expected SRP verifier from the rfc5054_2048 group with SHA-256, the account's
     * Base64-decoded SRP salt, the email as identity and the password's SHA-256 string as password
     * bytes. toString(16) gives lowercase hex for comparing with the server's stored value.
     */
    private fun verifier(password: String) = SRP6VerifierGenerator().run {
        init(SRP6StandardGroups.rfc5054_2048, SHA256Digest())
        generateVerifier(Base64.getDecoder().decode(account.srpSalt), account.email.toByteArray(), EncryptionUtil.getSHA256(password).toByteArray()).toString(16)
    }

    private fun toPasswordScreen() {
        open()
        click(R.id.new_crypto_check_button)
        waitFor { shown(R.id.new_crypto_password_field) }
    }

    private fun type(id: Int, text: String) {
        (view(id) as EditText).setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun submitPassword(password: String) {
        type(R.id.new_crypto_password_field, password)
        click(R.id.new_crypto_submit_button)
    }

    /** The new-password screen, with the code e-mailed and the box ticked. */
    private fun toNewPasswordScreen() {
        toPasswordScreen()
        click(R.id.new_crypto_forgot_password_button)
        click(R.id.new_crypto_send_code_button)
        // The status line showing marks the code as sent; the checkbox is ticked only after that.
        waitFor { shown(R.id.confirmation_code_status) }
        click(R.id.new_crypto_code_checkbox)
    }

    private fun setNewPassword(code: String, password: String) {
        type(R.id.enter_verification_code_field, code)
        type(R.id.enter_new_password_field, password)
        click(R.id.continue_button)
    }

    /**
     * The !! fails at once if no API key is stored.
     */
    private fun storedApiKey() = TermiusStorage.getInstance().apiKey!!

    /**
     * Returns both stored keys as byte lists, so assertEquals compares contents; raw byte arrays
     * would be compared by identity.
     */
    private fun keys() = CryptoSettings().getKeyStore().run { listOf(getEncryptionKey()!!.encoded.toList(), getHmacKey()!!.encoded.toList()) }

    @Test
    fun accountOnTheOldCryptoMigratesWithItsPassword() {
        val cache = ServiceLocator2.getInAppNotificationsCacheRepository()
        // Two cached notifications; after migration only item 2 is expected to remain.
        cache.saveCache(CacheItemsState("v1", listOf(CacheItemsState.Item(1, 7, "move"), CacheItemsState.Item(2, 8, "keep"))))
        // One history entry on the server, which the migration is expected to clear.
        account.history.add("connected")
        toPasswordScreen()
        submitPassword("old password")
        waitFor { shown(R.id.new_crypto_done) }
        assertEquals(verifier("old password"), account.srpVerifier)
        assertEquals(0, account.history.size())
        assertEquals(listOf(2), (cache.getCache() as CacheResultState.Success).data.items.map { it.id })
        assertEquals("v5", TermiusStorage.getInstance().sensitiveKeyValueRepository.getString("encryption_schema_version", null))
        click(R.id.new_crypto_home_button)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun forgottenPasswordIsReplacedThroughTheCodeAndMigrates() {
        toNewPasswordScreen()
        // The status line first shows the timer with 60.
        assertEquals(activity.getString(R.string.new_crypto_we_ve_sent_code_timer, 60), text(R.id.confirmation_code_status))
        // The code is entered lowercased and padded with spaces, and the field ends up showing the
        // server's code exactly, so input is normalized as it is typed.
        setNewPassword(" " + account.recoveryCode.lowercase() + " ", "a brand new passphrase")
        assertEquals(account.recoveryCode, text(R.id.enter_verification_code_field))
        waitFor { shown(R.id.new_crypto_done) }
        assertEquals(ApiState.sha256("a brand new passphrase"), account.passwordSha256)
        assertEquals(verifier("a brand new passphrase"), account.srpVerifier)
        // The locally stored key and salts equal the server's current ones, and the stored
        // encryption key equals a PBKDF2 derivation from the new password and that salt.
        assertEquals(listOf(account.apiKey, account.salt, account.hmacSalt), storedApiKey().run { listOf(key, base64Salt, base64HMacSalt) })
        assertEquals(Pbkdf2KeyDeriver().deriveEncryptionKey("a brand new passphrase", account.salt).encoded.toList(), keys()[0])
    }

    @Test
    fun wrongPasswordIsRefusedUntilThrottledWithACountdown() {
        toPasswordScreen()
        // Each of the MAX_FAILURES wrong tries shows the invalid-password message; the next try is
        // throttled even with the right password.
        repeat(ApiState.MAX_FAILURES) {
            submitPassword("wrong password")
            waitFor { shown(R.id.new_crypto_password_error) }
            assertEquals(activity.getString(R.string.new_crypto_migration_invalid_password), text(R.id.new_crypto_password_error))
        }
        submitPassword("old password")
        val throttled = { time: String -> activity.getString(R.string.new_crypto_migration_security_token_throttled_mm_ss, time) }
        // The countdown is first seen at 01:00 and then at 00:59, so it is ticking; no verifier is
        // ever stored.
        waitFor { shown(R.id.new_crypto_password_error) && text(R.id.new_crypto_password_error) == throttled("01:00") }
        waitFor { text(R.id.new_crypto_password_error) == throttled("00:59") }
        assertNull(account.srpVerifier)
    }

    @Test
    fun wrongOrExpiredCodeAndNetworkLossShowTheirMessagesAndKeepTheOldKeys() {
        val oldKey = storedApiKey()
        // Derives and stores keys from the old password first, so the test can show failed
        // attempts leave them unchanged. The listeners do nothing; the keys are read back
        // directly.
        CryptoSettings().generateKeys(oldKey, "old password", object : KeyStoredListener {
            override fun onKeyStored() {}
        }, object : CryptoSettings.EncryptionKeyCallback {
            override fun onKeyError(message: String) {}
        })
        val oldKeys = keys()
        toNewPasswordScreen()
        setNewPassword("WRONG1", "another good passphrase")
        // Once another code may be asked for, the status line offers it.
        waitFor { text(R.id.confirmation_code_status) == activity.getString(R.string.new_crypto_invalid_code_resend_code) }
        // Moving the expiry to 0 makes the real code count as expired.
        account.recoveryCodeExpiresAt = 0
        setNewPassword(account.recoveryCode, "another good passphrase")
        waitFor { text(R.id.confirmation_code_status) == activity.getString(R.string.new_crypto_expired_code_resend_code) }
        // With the server stopped, continue shows the network error in the warning line. Clicking
        // the first ClickableSpan in the status line then leaves it reading that error followed by
        // the retry highlight.
        server.stop()
        setNewPassword(account.recoveryCode, "another good passphrase")
        waitFor { shown(R.id.password_strength_warning) }
        assertEquals(activity.getString(R.string.new_crypto_network_error), text(R.id.password_strength_warning))
        val status = view(R.id.confirmation_code_status) as TextView
        (status.text as Spanned).getSpans(0, status.text.length, ClickableSpan::class.java)[0].onClick(status)
        waitFor { shown(R.id.confirmation_code_status) }
        assertEquals(activity.getString(R.string.new_crypto_network_error) + " " + activity.getString(R.string.new_crypto_retry_highlight), text(R.id.confirmation_code_status))
        // Salts, keys and the server's password hash all stay as before the failed attempts.
        assertEquals(listOf(oldKey.base64Salt, oldKey.base64HMacSalt), storedApiKey().run { listOf(base64Salt, base64HMacSalt) })
        assertEquals(oldKeys, keys())
        assertEquals(ApiState.sha256("old password"), account.passwordSha256)
    }

    @Test
    fun newPasswordIsScoredAndCheckedForLeaks() {
        toNewPasswordScreen()
        // The leak check is expected to report 2413945 for "password1", shown through the plural
        // resource with that count, and the strength bar stays at 1 or below.
        type(R.id.enter_new_password_field, "password1")
        click(R.id.check_password_hibp_events)
        waitFor { shown(R.id.hibp_info) }
        assertEquals(activity.resources.getQuantityString(R.plurals.hibp_password_leaked, 2413945, 2413945), text(R.id.password_strength_warning))
        assertTrue((view(R.id.password_strength_bar) as ProgressBar).progress <= 1)
        // The info button swaps the warning for the explanation text.
        click(R.id.hibp_info)
        assertEquals(activity.getString(R.string.hibp_how_do_we_know_answer), text(R.id.password_strength_warning))
        // Editing the password hides the info button and drops the old result; the long phrase
        // scores 3 or more and is reported not leaked.
        type(R.id.enter_new_password_field, "a brand new passphrase")
        waitFor { !shown(R.id.hibp_info) }
        assertTrue((view(R.id.password_strength_bar) as ProgressBar).progress >= 3)
        click(R.id.check_password_hibp_events)
        waitFor { shown(R.id.hibp_info) }
        assertEquals(activity.getString(R.string.hibp_password_not_leaked), text(R.id.password_strength_warning))
    }

    @Test
    fun checkListsStaleDevicesAndMembersAndBackLeadsToThePasswordThenOut() {
        // bob is a member of ann's team; with ann flagged as owner, the check lists ann's own
        // stale device and the member who has one.
        val bob = server.state.createAccount("bob@example.com", "secret")
        server.state.createTeam(account, "Ops").members[bob.id] = "member"
        TermiusStorage.getInstance().preferences.edit().putBoolean("key_is_team_owner", true).commit()
        // Stale devices are JSON objects with an id and a name; the screen shows the name.
        account.staleDevices.add(JsonParser.parseString("{\"id\": 1, \"name\": \"Old phone\"}"))
        bob.staleDevices.add(JsonParser.parseString("{\"id\": 2, \"name\": \"Bob's tablet\"}"))
        open()
        click(R.id.new_crypto_check_button)
        waitFor { shown(R.id.new_crypto_stale_devices) }
        assertEquals("Old phone", text(R.id.new_crypto_stale_devices))
        assertEquals("bob@example.com", text(R.id.new_crypto_stale_members))
        // Back from the check results returns to the password step, and back again finishes.
        activity.onBackPressed()
        waitFor { shown(R.id.new_crypto_password_field) }
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun checkWithoutAKeySetSaysSoAndAServerErrorGoesHome() {
        // With no personal key on the server, the check reports it in a toast.
        account.encryptedPersonalKey = null
        open()
        click(R.id.new_crypto_check_button)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.new_crypto_no_personal_key_set), ShadowToast.getTextOfLatestToast())
        // Routes the keyset GET to a 500 reply; a fresh activity built by open() then finishes
        // after the check.
        server.route("GET", "/api/account/keyset/") { ApiServer.Reply.detail(500, "Server error.") }
        open()
        click(R.id.new_crypto_check_button)
        waitFor { activity.isFinishing }
    }
}
