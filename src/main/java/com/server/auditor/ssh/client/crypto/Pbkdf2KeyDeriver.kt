/*
 * Derives 256-bit AES keys from a password and a Base64-encoded salt using PBKDF2 with HMAC-SHA1
 * and 10000 iterations. Both public methods take the same private path, so an HMAC key and an
 * encryption key made from one password differ only through their salts.
 */
package com.server.auditor.ssh.client.crypto

import android.util.Base64

import com.crystalnix.terminal.utils.logging.ExceptionLogger

import java.security.GeneralSecurityException

import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class Pbkdf2KeyDeriver {

    private val cipherAlgorithm: String = "AES"
    private val pbkdf2Algorithm: String = "PBKDF2WithHmacSHA1"
    private val iterationCount: Int = 10000
    private val keyLengthBits: Int = 256

    private fun deriveKeyFromBase64Salt(password: String, salt: String): SecretKey {
        // A malformed salt fails inside Base64.decode with IllegalArgumentException, which the
        // catch below does not cover.
        return generateSecretKey(password.toCharArray(), Base64.decode(salt, Base64.DEFAULT))
    }

    private fun generateSecretKey(encryptionPasswordChars: CharArray, encryptionSaltBytes: ByteArray): SecretKey {
        try {
            val keyFactory = SecretKeyFactory.getInstance(pbkdf2Algorithm)
            val keySpec = PBEKeySpec(encryptionPasswordChars, encryptionSaltBytes, iterationCount, keyLengthBits)
            // The 32 derived bytes are rewrapped as an AES key so that AES ciphers accept them.
            return SecretKeySpec(keyFactory.generateSecret(keySpec).encoded, cipherAlgorithm)
        } catch (e: GeneralSecurityException) {
            // The error is logged and then rethrown, so callers still see it.
            ExceptionLogger.logException(e)
            throw e
        }
    }

    fun deriveHMacKey(password: String, hMacSalt: String): SecretKey {
        return deriveKeyFromBase64Salt(password, hMacSalt)
    }

    fun deriveEncryptionKey(password: String, salt: String): SecretKey {
        return deriveKeyFromBase64Salt(password, salt)
    }

}
