/*
 * Reading and writing take different paths: getApiKey asks TermiusStorage, while saveApiKey passes
 * the key with the injected key-value storage to ApiKeyStore.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.migration.ApiKeyStore
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

class ApiKeyRepository(private val keyValueStorage: KeyValueStorage, private val termiusStorage: TermiusStorage) {
    fun getApiKey(): ApiKey? = termiusStorage.apiKey

    fun saveApiKey(apiKey: ApiKey) = ApiKeyStore.writeApiKey(keyValueStorage, apiKey)
}
