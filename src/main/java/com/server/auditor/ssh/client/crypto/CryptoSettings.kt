/*
 * Derives an encryption key and an HMAC key from the password with Pbkdf2KeyDeriver, each from its
 * own salt, and keeps their raw bytes in the app's secure byte store. KeyStore is a thin view over
 * that store; it also reads the personal key set that PasswordStorage writes under the same name.
 */
package com.server.auditor.ssh.client.crypto

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.storage.KeyStoredListener
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.crypto.storage.PasswordStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import java.security.GeneralSecurityException
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The account's encryption and HMAC keys, derived from the password and the API key's salts. */
class CryptoSettings {
    interface EncryptionKeyCallback {
        fun onKeyError(message: String)
    }

    /** The keys and the personal key set, kept in the secure store. */
    class KeyStore(private val storage: KeyValueStorage) {
        fun getEncryptionKey(): SecretKey? = read(ENCRYPTION_KEY)

        fun getHmacKey(): SecretKey? = read(HMAC_KEY)

        fun setEncryptionKey(key: SecretKey) = storage.putBytes(ENCRYPTION_KEY, key.encoded)

        fun setHmacKey(key: SecretKey) = storage.putBytes(HMAC_KEY, key.encoded)

        /**
         * Empty string when none is stored; the bytes decode as UTF-8, matching PasswordStorage's
         * toByteArray().
         */
        fun getEncryptedPersonalKeySet(): String =
            String(storage.getBytes(PasswordStorage.PERSONAL_KEY_SET, ByteArray(0)))

        /**
         * An absent entry comes back as the empty default, so absent and empty bytes both give
         * null rather than a zero-length key.
         */
        private fun read(name: String): SecretKey? =
            storage.getBytes(name, ByteArray(0)).takeIf { it.isNotEmpty() }?.let { SecretKeySpec(it, "AES") }
    }

    /**
     * Builds a new stateless view over the singleton's store on each call, so repeated calls see
     * the same entries.
     */
    fun getKeyStore() = KeyStore(TermiusStorage.getInstance().keyValueStorage)

    /** Derives both keys, stores them, then tells the listener; an error goes to the callback instead. */
    fun generateKeys(apiKey: ApiKey, password: String, listener: KeyStoredListener, callback: EncryptionKeyCallback) {
        val deriver = Pbkdf2KeyDeriver()
        val keys = try {
            // Both derivations share one try, so if either throws, neither key is written and the
            // stored keys stay as they were.
            deriver.deriveEncryptionKey(password, apiKey.base64Salt) to deriver.deriveHMacKey(password, apiKey.base64HMacSalt)
        } catch (e: GeneralSecurityException) {
            return callback.onKeyError(e.message ?: e.javaClass.name)
        } catch (e: IllegalArgumentException) {
            return callback.onKeyError(e.message ?: e.javaClass.name)
        }
        getKeyStore().setEncryptionKey(keys.first)
        getKeyStore().setHmacKey(keys.second)
        listener.onKeyStored()
    }

    companion object {
        const val ENCRYPTION_KEY = "encryption_key"
        const val HMAC_KEY = "hmac_key"
    }
}
