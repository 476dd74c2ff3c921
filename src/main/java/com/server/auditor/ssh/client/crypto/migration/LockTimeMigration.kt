package com.server.auditor.ssh.client.crypto.migration

import android.os.Build

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorageBuilder

import java.security.KeyStore

/**
 * Resets the lock time and its multiplier to zero, stored as the text "0".
 */
class LockTimeMigration : MigrationCallback {
    override fun migrate(keyStore: KeyStore?, encryptionKeyValueRepository: SensitiveKeyValueRepository) {
        val builder = KeyValueStorageBuilder()
        // Always uses the current SDK level, not a saved one.
        val storage = builder.build(keyStore, encryptionKeyValueRepository, Build.VERSION.SDK_INT)
        storage.putBytes("locked_time_key", 0L.toString().toByteArray())
        storage.putBytes("lock_time_multiplier_key", 0.toString().toByteArray())
    }
}
