package com.server.auditor.ssh.client.crypto

import java.security.MessageDigest

object EncryptionUtil {
    @JvmStatic
    fun getSHA256(text: String): String = digest("SHA-256", text)

    @JvmStatic
    fun getSHA1(text: String): String = digest("SHA-1", text)

    @JvmStatic
    fun hexStringToByteArray(hex: String): ByteArray =
        ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }

    private fun digest(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
}
