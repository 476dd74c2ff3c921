/*
 * Checks LoginKeyGenerator's SRP client side against a Bouncy Castle SRP-6 server built from the
 * same password. The server accepts the client's proof only for the right password, and
 * decryptApiKey yields null when the server's answer doesn't match the exchange.
 */
package com.server.auditor.ssh.client.app.crypto.login

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import android.util.Base64
import org.bouncycastle.crypto.agreement.srp.SRP6Server
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigInteger
import java.security.SecureRandom

@RunWith(RobolectricTestRunner::class)
class LoginKeyGeneratorTest {
    private val salt = ByteArray(16) { it.toByte() }

    private fun server(password: String) = SRP6Server().apply {
        // The verifier is built from the SHA-256 text of the password, not the raw password, over
        // the RFC 5054 2048-bit group with SHA-256. The client must hash the same way for its
        // proof to match.
        val verifier = SRP6VerifierGenerator().apply { init(SRP6StandardGroups.rfc5054_2048, SHA256Digest()) }
            .generateVerifier(salt, "ann@example.com".toByteArray(), EncryptionUtil.getSHA256(password).toByteArray())
        init(SRP6StandardGroups.rfc5054_2048, verifier, SHA256Digest(), SecureRandom())
    }

    /**
     * Runs one exchange. The server's public value goes to the client as hex, and the client's
     * public value and proof come back as hex for the server to check. The server must generate
     * its credentials before calculateSecret.
     */
    private fun proves(server: SRP6Server, keys: LoginKeyGenerator, password: String): Boolean {
        val (publicData, proof) = keys.generateProof("ann@example.com", password,
            Base64.encodeToString(salt, Base64.DEFAULT), server.generateServerCredentials().toString(16))
        server.calculateSecret(BigInteger(publicData, 16))
        return server.verifyClientEvidenceMessage(BigInteger(proof, 16))
    }

    @Test
    fun onlyTheRightPasswordProvesItselfAndOnlyTheRightServerGetsTheKeyOpened() {
        assertFalse(proves(server("secret"), LoginKeyGenerator(), "wrong"))
        val keys = LoginKeyGenerator()
        val server = server("secret")
        assertTrue(proves(server, keys, "secret"))
        // a server that doesn't know the verifier can't give the client's proof back
        assertNull(keys.decryptApiKey("1234abcd", "AAAA", Base64.encodeToString(salt, Base64.DEFAULT)))
    }
}
