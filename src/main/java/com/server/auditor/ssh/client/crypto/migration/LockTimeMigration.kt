package com.server.auditor.ssh.client.crypto.migration

import android.os.Build

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorageBuilder

import java.security.KeyStore

/**
 * Resets the lock time and its multiplier, under the names that PinAttemptTracker reads, to zero, stored as the text "0".
 */
class LockTimeMigration : MigrationCallback {
    override fun migrate(keyStore: KeyStore?, encryptionKeyValueRepository: SensitiveKeyValueRepository) {
        val builder = KeyValueStorageBuilder()
        // Always uses the current SDK level, not a saved one.
        val storage = builder.build(keyStore, encryptionKeyValueRepository, Build.VERSION.SDK_INT)
        storage.putBytes("6C6F636B65645F74696D655F6B6579", 0L.toString().toByteArray())
        storage.putBytes("6C6F636B5F74696D655F6D756C7469706C6965725F6B6579", 0.toString().toByteArray())
    }
}
