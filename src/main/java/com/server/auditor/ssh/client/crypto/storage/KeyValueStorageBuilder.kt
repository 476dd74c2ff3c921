package com.server.auditor.ssh.client.crypto.storage

import android.util.Base64
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import java.security.KeyStore

/**
 * Builds the byte store over a repository of its own; each value is kept there as Base64 text.
 */
class KeyValueStorageBuilder {
    fun build(keyStore: KeyStore?, repository: SensitiveKeyValueRepository, apiLevel: Int): KeyValueStorage =
        object : KeyValueStorage {
            override fun getBytes(key: String, defaultValue: ByteArray): ByteArray =
                repository.getString(key, null)?.let { Base64.decode(it, Base64.NO_WRAP) } ?: defaultValue

            override fun putBytes(key: String, value: ByteArray) {
                repository.edit().putString(key, Base64.encodeToString(value, Base64.NO_WRAP)).apply()
            }

            override fun remove(key: String) {
                repository.edit().remove(key).apply()
            }
        }
}
