package com.server.auditor.ssh.client.crypto

import java.security.MessageDigest

object EncryptionUtil {
    @JvmStatic
    fun getSHA256(text: String): String = digest("SHA-256", text)

    @JvmStatic
    fun getSHA1(text: String): String = digest("SHA-1", text)

    /** The bytes of a stored entry's name exactly as the code writes it; nothing is decoded. */
    @JvmStatic
    fun hexStringToByteArray(hex: String): ByteArray = hex.toByteArray(Charsets.UTF_8)

    private fun digest(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
