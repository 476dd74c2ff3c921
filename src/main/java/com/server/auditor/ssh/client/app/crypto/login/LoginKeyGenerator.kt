package com.server.auditor.ssh.client.app.crypto.login

import android.util.Base64
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.Pbkdf2KeyDeriver
import org.bouncycastle.crypto.agreement.srp.SRP6Client
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups
import org.bouncycastle.crypto.digests.SHA256Digest
import java.math.BigInteger
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec

/**
 * The client side of the SRP-6a login (the RFC 5054 2048-bit group with SHA-256): the public
 * value and proof that answer the server's challenge, then the check of the server's proof and
 * the API key that the session key opens. Values travel as hex, salts as Base64.
 */
class LoginKeyGenerator {
    private var client: SRP6Client? = null

    /** The client's public value and proof for the server's public value, salt and identity. */
    fun generateProof(identifier: String, password: String, salt: String, serverPublicData: String): Pair<String, String> {
        val srp = SRP6Client()
        srp.init(SRP6StandardGroups.rfc5054_2048, SHA256Digest(), SecureRandom())
        client = srp
        val publicData = srp.generateClientCredentials(
            Base64.decode(salt, Base64.DEFAULT), identifier.toByteArray(), EncryptionUtil.getSHA256(password).toByteArray()
        )
        srp.calculateSecret(BigInteger(serverPublicData, 16))
        return publicData.toString(16) to srp.calculateClientEvidenceMessage().toString(16)
    }

    /**
     * The API key, sent as Base64 of a 12-byte IV and its AES-GCM ciphertext under the key derived
     * from the session key and the session salt; null when the server's proof is wrong.
     */
    fun decryptApiKey(serverProof: String, encryptedApiKey: String, sessionSalt: String): String? {
        val srp = client ?: return null
        if (!srp.verifyServerEvidenceMessage(BigInteger(serverProof, 16))) return null
        val key = Pbkdf2KeyDeriver().deriveEncryptionKey(srp.calculateSessionKey().toString(16), sessionSalt)
        val bytes = Base64.decode(encryptedApiKey, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        return String(cipher.doFinal(bytes, 12, bytes.size - 12))
    }
}
