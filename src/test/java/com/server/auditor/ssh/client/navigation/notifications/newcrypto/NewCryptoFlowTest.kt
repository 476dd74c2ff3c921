package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.junit.After
import org.junit.Assert.assertEquals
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
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit().putString("api_server_url", server.url()).commit()
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, account.apiKey, account.salt, account.hmacSalt))
    }

    @After
    fun stop() = server.stop()

    private fun open() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewCryptoActivity::class.java).putExtra("team_id", 7)
        activity = Robolectric.buildActivity(NewCryptoActivity::class.java, intent).setup().get()
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun view(id: Int): View? = activity.findViewById(id)
    private fun shown(id: Int) = view(id)?.isShown == true
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun click(id: Int) {
        waitFor { view(id)?.isEnabled == true }
        view(id)!!.performClick()
    }

    private fun verifier(password: String) = SRP6VerifierGenerator().run {
        init(SRP6StandardGroups.rfc5054_2048, SHA256Digest())
        generateVerifier(Base64.getDecoder().decode(account.srpSalt), account.email.toByteArray(), password.toByteArray()).toString(16)
    }

    private fun toPasswordScreen() {
        open()
        click(R.id.new_crypto_check_button)
        waitFor { shown(R.id.new_crypto_password_field) }
    }

    @Test
    fun accountOnTheOldCryptoMigratesWithItsPassword() {
        toPasswordScreen()
        (view(R.id.new_crypto_password_field) as EditText).setText("old password")
        click(R.id.new_crypto_submit_button)
        waitFor { shown(R.id.new_crypto_done) }
        assertEquals(verifier("old password"), account.srpVerifier)
        click(R.id.new_crypto_home_button)
        assertTrue(activity.isFinishing)
    }
}
