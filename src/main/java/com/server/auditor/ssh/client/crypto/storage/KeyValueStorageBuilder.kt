package com.server.auditor.ssh.client.crypto.storage

import android.util.Base64
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Builds the byte store over a repository of its own. Each value is encrypted with AES-GCM, under
 * a fresh IV, with the one secret key that the key store holds (made on first use), and kept as
 * the Base64 text of the IV followed by the cipher text.
 */
class KeyValueStorageBuilder {
    fun build(keyStore: KeyStore?, repository: SensitiveKeyValueRepository, apiLevel: Int): KeyValueStorage {
        val secretKey = secretKey(keyStore!!)
        return object : KeyValueStorage {
            override fun getBytes(key: String, defaultValue: ByteArray): ByteArray =
                repository.getString(key, null)?.let { decrypt(secretKey, Base64.decode(it, Base64.NO_WRAP)) } ?: defaultValue

            override fun putBytes(key: String, value: ByteArray) {
                repository.edit().putString(key, Base64.encodeToString(encrypt(secretKey, value), Base64.NO_WRAP)).apply()
            }

            override fun remove(key: String) {
                repository.edit().remove(key).apply()
            }
        }
    }

    private fun secretKey(keyStore: KeyStore): SecretKey {
        if (!keyStore.containsAlias(KEY_ALIAS)) {
            val key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
            keyStore.setEntry(KEY_ALIAS, KeyStore.SecretKeyEntry(key), KeyStore.PasswordProtection(KEY_STORE_PASSWORD))
        }
        return keyStore.getKey(KEY_ALIAS, KEY_STORE_PASSWORD) as SecretKey
    }

    private fun encrypt(secretKey: SecretKey, value: ByteArray): ByteArray {
        val iv = ByteArray(IV_LENGTH).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, iv))
        return iv + cipher.doFinal(value)
    }

    private fun decrypt(secretKey: SecretKey, stored: ByteArray): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(TAG_BITS, stored, 0, IV_LENGTH))
        return cipher.doFinal(stored, IV_LENGTH, stored.size - IV_LENGTH)
    }

    companion object {
        /** The key store's type: Bouncy Castle's, which every Android version and the JVM's provider have. */
        const val KEY_STORE_TYPE = "BKS"
        /** The key store lives in the app's private files; its password guards only its integrity. */
        @JvmField
        val KEY_STORE_PASSWORD = CharArray(0)
        private const val KEY_ALIAS = "encrypted_storage_key"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_LENGTH = 12
        private const val TAG_BITS = 128
    }
}
