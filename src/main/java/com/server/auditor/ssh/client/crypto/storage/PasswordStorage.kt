package com.server.auditor.ssh.client.crypto.storage

import com.server.auditor.ssh.client.app.TermiusStorage

class PasswordStorage(private val termiusStorage: TermiusStorage) {
    /** Keeps the personal key set as the server gave it, encrypted; false when there is none. */
    fun storePersonalKey(encryptedPersonalKey: String): Boolean {
        if (encryptedPersonalKey.isEmpty()) return false
        termiusStorage.keyValueStorage.putBytes(PERSONAL_KEY_SET, encryptedPersonalKey.toByteArray())
        return true
    }

    companion object {
        const val PERSONAL_KEY_SET = "personal_key_set"
    }
}
