/*
 * Checks the app's key-value storage jobs under Robolectric. It covers reading an incomplete API
 * key, the lock defaults a fresh install writes, encryption of stored values on disk, moving old
 * lock settings into secure storage on restart, and PBKDF2 key derivation. Keys are given as hex
 * strings and values are read back as UTF-8 text. A restart is simulated by calling onCreate()
 * again on the running TermiusApplication, so its start-up jobs run over whatever the test left in
 * storage.
 */
package com.server.auditor.ssh.client.crypto

import org.robolectric.RuntimeEnvironment
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.migration.ApiKeyStore
import com.server.auditor.ssh.client.pincode.PinCodeValueEncoder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Base64
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class StorageJobsTest {
    private val app = RuntimeEnvironment.getApplication() as TermiusApplication
    private fun storage() = TermiusStorage.getInstance().keyValueStorage
    /**
     * A missing key reads as an empty byte array, so an absent value compares as an empty string.
     */
    private fun read(hexKey: String) = String(storage().getBytes(hexKey, ByteArray(0)), Charsets.UTF_8)

    @Test
    fun partialApiKeyReadsNullAndIsLogged() {
        // Only one of the API key's entries is written, which leaves the key incomplete.
        storage().putBytes("6170695F73616C74", "c2FsdA==".toByteArray())
        ShadowLog.clear()
        assertNull(ApiKeyStore.readApiKey(storage()))
        // readApiKey reports the failure through the ExceptionLogger tag and returns null instead
        // of throwing.
        assertTrue(ShadowLog.getLogs().any { it.tag == "ExceptionLogger" && it.msg.contains(" 8") })
    }

    @Test
    fun freshInstallDisablesEveryLock() {
        // Each lock entry holds the hash of a fixed disabled marker rather than being absent, and
        // the multiplier starts at "0".
        assertEquals(EncryptionUtil.getSHA256("disabled_pin_code"), read("70696E5F73637265656E5F696E74656E745F636F6465"))
        assertEquals(EncryptionUtil.getSHA1("disabled_lock_pattern"), read("70696E5F73637265656E5F6C6F636B5F636F6465"))
        assertEquals(EncryptionUtil.getSHA256("disabled_pin_code_6_length"), read("365F6C656E6774685F70696E5F636F6465"))
        assertEquals("0", read("6C6F636B5F74696D655F6D756C7469706C6965725F6B6579"))
    }

    @Test
    fun storedValuesAreEncryptedAndReadBackAfterARestart() {
        storage().putBytes("6170695F73616C74", "the api key".toByteArray())
        // Mode 0 is MODE_PRIVATE. All values of the encrypted_storage preferences are joined, so
        // the check covers every entry.
        val file = app.getSharedPreferences("encrypted_storage", 0).all.values.joinToString()
        assertFalse(file.contains("the api key"))
        // Checking the Base64 form as well rules out values that were only encoded, not encrypted.
        assertFalse(file.contains(Base64.getEncoder().encodeToString("the api key".toByteArray())))
        // Rerunning onCreate() simulates a restart, and the value must still read back afterwards.
        app.onCreate()
        assertEquals("the api key", read("6170695F73616C74"))
    }

    /**
     * Empties the encrypted file, writes old-style lock settings into the sensitive repository and
     * a PIN value into secure storage, then restarts so the move runs. pinCodeTime is stored as
     * text.
     */
    private fun restartOverOldSettings(pinCodeTime: String) {
        app.getSharedPreferences("encrypted_storage", 0).edit().clear().commit()
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
            .putLong("6170705F756E6C6F636B5F74696D65", 1234L)
            .putString("70696E5F636F64655F74696D65", pinCodeTime)
            .putBoolean("6170705F6C6F636B6564", true)
            .putBoolean("7573655F746F7563685F6964", true)
            .commit()
        storage().putBytes("70696E5F73637265656E5F696E74656E745F636F6465", "stored pin".toByteArray())
        app.onCreate()
    }

    @Test
    fun startOverOldSettingsMovesThemIntoSecureStorage() {
        restartOverOldSettings("10")
        // The long 1234 arrives as its decimal text, "1234".
        assertEquals("1234", read("6170705F756E6C6F636B5F74696D65"))
        assertEquals("10", read("70696E5F636F64655F74696D65"))
        // The booleans are stored encoded. verify checks the stored text against the key name and
        // the expected value true.
        assertTrue(PinCodeValueEncoder.verify(read("6170705F6C6F636B6564"), "6170705F6C6F636B6564", true))
        assertTrue(PinCodeValueEncoder.verify(read("7573655F746F7563685F6964"), "7573655F746F7563685F6964", true))
        assertEquals("stored pin", read("70696E5F73637265656E5F696E74656E745F636F6465"))
        // The lock pattern had no old value, so it keeps the disabled marker.
        assertEquals(EncryptionUtil.getSHA1("disabled_lock_pattern"), read("70696E5F73637265656E5F6C6F636B5F636F6465"))
        val main = TermiusStorage.getInstance().sensitiveKeyValueRepository
        // The moved entries are gone from the old repository, so reads fall back to their
        // defaults.
        assertEquals(0L, main.getLong("6170705F756E6C6F636B5F74696D65", 0L))
        assertFalse(main.getBoolean("6170705F6C6F636B6564", false))
    }

    @Test
    fun lockTimeTwentyOneDisablesTheLocks() {
        restartOverOldSettings("21")
        // A stored time of "21" becomes "5", the PIN is replaced by the disabled marker, and the
        // touch-ID flag turns false.
        assertEquals("5", read("70696E5F636F64655F74696D65"))
        assertEquals(EncryptionUtil.getSHA256("disabled_pin_code"), read("70696E5F73637265656E5F696E74656E745F636F6465"))
        assertTrue(PinCodeValueEncoder.verify(read("7573655F746F7563685F6964"), "7573655F746F7563685F6964", false))
    }

    @Test
    fun keysDependOnPasswordAndSalt() {
        val deriver = Pbkdf2KeyDeriver()
        val key = deriver.deriveEncryptionKey("password", "c2FsdA==")
        assertEquals("AES", key.algorithm)
        // 32 encoded bytes make a 256-bit AES key.
        assertEquals(32, key.encoded.size)
        // With the same password and salt, the HMAC key has the same bytes as the encryption key;
        // only the salt or password changes the result.
        assertArrayEquals(key.encoded, deriver.deriveHMacKey("password", "c2FsdA==").encoded)
        assertFalse(key.encoded.contentEquals(deriver.deriveHMacKey("password", "aG1hYw==").encoded))
        assertFalse(key.encoded.contentEquals(deriver.deriveEncryptionKey("passwore", "c2FsdA==").encoded))
    }
}
