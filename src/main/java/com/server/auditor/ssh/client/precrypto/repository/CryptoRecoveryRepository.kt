package com.server.auditor.ssh.client.precrypto.repository

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class CryptoRecoveryRepository(private val keyValueRepository: SensitiveKeyValueRepository) {
    /** The account's encryption scheme as the last full sync gave it ("v5": the new crypto). */
    fun getSchemaVersion(): String? = keyValueRepository.getString(SCHEMA_VERSION, null)

    companion object {
        const val SCHEMA_VERSION = "encryption_schema_version"
    }
}
