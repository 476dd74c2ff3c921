/*
 * Writes the SHA-256 hex hash of a fixed string into encrypted storage under one fixed hex name.
 * The storage is built for the API level saved in the encryption repository, or for the running
 * SDK level if none was saved. The main repository is passed in but not used.
 */
package com.server.auditor.ssh.client.crypto.migration

import android.os.Build

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorageBuilder

import java.security.KeyStore

class PinLengthMigration : KeyStoreMigration {

    override fun migrate(keyStore: KeyStore?, encryptionKeyValueRepository: SensitiveKeyValueRepository, mainKeyValueRepository: SensitiveKeyValueRepository) {
        val pinLength = "disabled_pin_code_6_length"
        val hexKey = EncryptionUtil.getSHA256(pinLength)
        val storage = KeyValueStorageBuilder().build(keyStore, encryptionKeyValueRepository,
            encryptionKeyValueRepository.getInt("encrypted_storage_api_int", Build.VERSION.SDK_INT)
        )
        storage.putBytes("365F6C656E6774685F70696E5F636F6465", hexKey.toByteArray())
    }

}
