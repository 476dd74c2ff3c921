package com.server.auditor.ssh.client.domain.session

import com.server.auditor.ssh.client.crypto.migration.ApiKeyStore
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** Keeps the session of an account that has just logged in: its API key, under its e-mail. */
class SessionManager(private val keyValueStorage: KeyValueStorage, private val callback: Callback) {
    interface Callback {
        fun onApiKeySaved()
        fun onSessionSaveFailed()
    }

    suspend fun saveSession(apiKey: ApiKey, email: String, password: String) {
        ApiKeyStore.writeApiKey(keyValueStorage, ApiKey(email, apiKey.key, apiKey.base64Salt, apiKey.base64HMacSalt))
        if (ApiKeyStore.readApiKey(keyValueStorage) != null) callback.onApiKeySaved() else callback.onSessionSaveFailed()
    }
}
