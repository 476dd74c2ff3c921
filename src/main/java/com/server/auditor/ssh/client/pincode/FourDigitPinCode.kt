/*
 * Gives AbstractPinCode a four-digit length, its own storage key, a fixed default marker and an
 * empty marker. The empty marker is the SHA-256 of NOT_SET_IDENTIFIER. With these three values the
 * base class can tell a default, a disabled and a chosen PIN apart.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

class FourDigitPinCode(keyValueStorage: KeyValueStorage) : AbstractPinCode(keyValueStorage) {
    override fun getStorageKey(): String {
        return PIN_STORAGE_KEY
    }

    override fun getDefaultPin(): ByteArray {
        return DEFAULT_PIN_BYTES
    }

    override fun getEmptyPin(): ByteArray {
        // A new array is built on each call; the base class compares with contentEquals, so equal
        // contents still match.
        return EncryptionUtil.getSHA256(NOT_SET_IDENTIFIER).toByteArray()
    }

    override fun getPinLength(): Int {
        return PIN_CODE_LENGTH
    }

    companion object {
        private val DEFAULT_PIN_BYTES = byteArrayOf(-3, -4, -5, -1)
        private const val PIN_STORAGE_KEY = "70696E5F73637265656E5F696E74656E745F636F6465"
        private const val NOT_SET_IDENTIFIER = "disabled_pin_code"
        private const val PIN_CODE_LENGTH = 4
    }
}
