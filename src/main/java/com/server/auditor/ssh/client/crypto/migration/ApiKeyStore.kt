/*
 * Stores the four string parts of an API key under fixed names in a KeyValueStorage, and rebuilds
 * the ApiKey from them. A read gives a key only when all four parts are non-empty. A partial set
 * is logged with the length of each part and gives null. A fully empty set also gives null but is
 * not logged. Writing a null key removes all four entries, so a later read returns null.
 */
package com.server.auditor.ssh.client.crypto.migration

import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

import com.crystalnix.terminal.utils.logging.ExceptionLogger

object ApiKeyStore {
    fun readApiKey(keyValueStorage: KeyValueStorage): ApiKey? {
        // A missing entry defaults to an empty array, which decodes to an empty string and so
        // counts as absent.
        val authorizationKey = keyValueStorage.getBytes("6170695F617574686F72697A6174696F6E", ByteArray(0)).toString(Charsets.UTF_8)
        val username = keyValueStorage.getBytes("6170695F757365726E616D65", ByteArray(0)).toString(Charsets.UTF_8)
        val salt = keyValueStorage.getBytes("6170695F73616C74", ByteArray(0)).toString(Charsets.UTF_8)
        val hMacSalt = keyValueStorage.getBytes("6170695F686D61635F73616C74", ByteArray(0)).toString(Charsets.UTF_8)
        val apiKey = if (authorizationKey.isNotEmpty() && username.isNotEmpty() && salt.isNotEmpty() && hMacSalt.isNotEmpty()) {
            ApiKey(username, authorizationKey, salt, hMacSalt)
        } else {
            // A partially stored key is reported with the length of each part.
            if (authorizationKey.isNotEmpty() || username.isNotEmpty() || salt.isNotEmpty() || hMacSalt.isNotEmpty()) {
                // Only the lengths go into the message. For example, lengths 40, 0, 24, 24 show
                // that only the username part is missing.
                val logMessage =
                        "bafbe6f2-d6b4-4ed7-9a77-e502f2f843a2 ${authorizationKey.length}\n" +
                        "ec4c70d2-75df-4889-8e45-cdf77ef0c074 ${username.length}\n" +
                        "9205edb1-9a8c-45d3-9088-60d51fc45fb7 ${salt.length}\n" +
                        "ef47eed5-9804-498e-ba98-e0c1f70a6f4c ${hMacSalt.length}"
                ExceptionLogger.logException(LogMessage(logMessage))
            }

            null
        }
        return apiKey
    }

    fun writeApiKey(keyValueStorage: KeyValueStorage, key: ApiKey?) {
        if (key != null) {
            // Each part is written with toByteArray, which uses UTF-8 and so matches the UTF-8
            // decoding in readApiKey.
            keyValueStorage.putBytes("6170695F617574686F72697A6174696F6E", key.key.toByteArray())
            keyValueStorage.putBytes("6170695F757365726E616D65", key.username.toByteArray())
            keyValueStorage.putBytes("6170695F73616C74", key.base64Salt.toByteArray())
            keyValueStorage.putBytes("6170695F686D61635F73616C74", key.base64HMacSalt.toByteArray())
        } else {
            keyValueStorage.remove("6170695F617574686F72697A6174696F6E")
            keyValueStorage.remove("6170695F757365726E616D65")
            keyValueStorage.remove("6170695F73616C74")
            keyValueStorage.remove("6170695F686D61635F73616C74")
        }
    }
}
