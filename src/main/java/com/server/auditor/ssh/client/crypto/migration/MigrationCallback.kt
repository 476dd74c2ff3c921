/*
 * Declares a migrate call that gets a possibly null KeyStore and only the encryption repository.
 */
package com.server.auditor.ssh.client.crypto.migration

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import java.security.KeyStore

interface MigrationCallback {
    fun migrate(keyStore: KeyStore?, encryptionKeyValueRepository: SensitiveKeyValueRepository)
}
