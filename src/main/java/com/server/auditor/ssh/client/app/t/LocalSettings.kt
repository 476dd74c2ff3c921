package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.agreement.srp.SRP6VerifierGenerator
import org.bouncycastle.crypto.digests.SHA256Digest

/**
 * The client's part of SRP-6a for the move to the new crypto: the verifier the server keeps for
 * the password, in the group and hash the login uses (RFC 5054 2048-bit, SHA-256), as hex.
 */
class LocalSettings {
    private var verifier = ""
    private var errorCode = 0
    private var errorMessage = ""

    fun initSession(username: String, password: String, salt: ByteArray): Boolean {
        clearSession()
        if (username.isEmpty() || salt.isEmpty()) {
            errorCode = 1
            errorMessage = "No identity or salt for the SRP session"
            return false
        }
        val generator = SRP6VerifierGenerator()
        generator.init(SRP6StandardGroups.rfc5054_2048, SHA256Digest())
        verifier = generator.generateVerifier(salt, username.toByteArray(), EncryptionUtil.getSHA256(password).toByteArray()).toString(16)
        return true
    }

    fun getErrorCode() = errorCode

    fun getErrorMessage() = errorMessage

    fun getVerifier() = verifier

    fun clearSession() {
        verifier = ""
        errorCode = 0
        errorMessage = ""
    }
}
