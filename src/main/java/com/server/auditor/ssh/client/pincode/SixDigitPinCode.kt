/*
 * Gives AbstractPinCode a six-digit length, a storage key separate from the four-digit variant, a
 * fixed six-byte default marker and an empty marker. The empty marker is the SHA-256 of
 * NOT_SET_IDENTIFIER. Because the key and markers differ, the two PIN kinds keep separate stored
 * values.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

class SixDigitPinCode(keyValueStorage: KeyValueStorage) : AbstractPinCode(keyValueStorage) {
    override fun getStorageKey(): String {
        return PIN_STORAGE_KEY
    }

    override fun getDefaultPin(): ByteArray {
        return DEFAULT_PIN_BYTES
    }

    override fun getEmptyPin(): ByteArray {
        // A new hash array is built on each call; AbstractPinCode compares by content, so this is
        // harmless.
        return EncryptionUtil.getSHA256(NOT_SET_IDENTIFIER).toByteArray()
    }

    override fun getPinLength(): Int {
        return PIN_CODE_LENGTH
    }

    companion object {
        private val DEFAULT_PIN_BYTES = byteArrayOf(-3, -4, -7, -2, -2, -4)
        private const val PIN_STORAGE_KEY = "365F6C656E6774685F70696E5F636F6465"
        private const val NOT_SET_IDENTIFIER = "disabled_pin_code_6_length"
        private const val PIN_CODE_LENGTH = 6
    }
}
