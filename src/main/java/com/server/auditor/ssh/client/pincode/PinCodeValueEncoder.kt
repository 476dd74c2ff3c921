package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.crypto.EncryptionUtil

/**
 * A flag is stored as the hash of its value bound to its own key, so it can't be copied to
 * another key or read as plain text.
 */
object PinCodeValueEncoder {
    fun encode(value: Boolean, key: String): String = EncryptionUtil.getSHA256("$key:$value")

    fun verify(encodedValue: String, key: String, expected: Boolean): Boolean =
        encodedValue == encode(expected, key)
}
