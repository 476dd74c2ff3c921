/*
 * Counts finished migrations under one key in the encryption repository and runs the rest from
 * that index.
 */
package com.server.auditor.ssh.client.crypto.migration

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import java.security.KeyStore

/**
 * Runs at the app's start, in order, each storage migration that this install has not run yet.
 */
class MigrationRunner(
    private val keyStore: KeyStore?,
    private val encryptionKeyValueRepository: SensitiveKeyValueRepository,
    private val mainKeyValueRepository: SensitiveKeyValueRepository
) {
    /**
     * The stored count indexes this list, so new steps must be appended; inserting or reordering
     * would skip or repeat steps.
     */
    private val migrations: List<() -> Unit> = listOf(
        { LockSettingsMigration().migrate(keyStore, encryptionKeyValueRepository, mainKeyValueRepository) },
        { PinLengthMigration().migrate(keyStore, encryptionKeyValueRepository, mainKeyValueRepository) },
        { LockTimeMigration().migrate(keyStore, encryptionKeyValueRepository) }
    )

    fun run() {
        val done = encryptionKeyValueRepository.getInt(MIGRATIONS_DONE_KEY, 0)
        for (index in done until migrations.size) {
            migrations[index]()
            // Saved after each step, so a step that throws is retried on the next run; a stored 1
            // runs steps 1 and 2, saving 2 then 3.
            encryptionKeyValueRepository.edit().putInt(MIGRATIONS_DONE_KEY, index + 1).apply()
        }
    }

    private companion object {
        const val MIGRATIONS_DONE_KEY = "storage_migrations_done"
    }
}
