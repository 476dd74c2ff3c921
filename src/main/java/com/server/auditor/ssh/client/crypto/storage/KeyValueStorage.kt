package com.server.auditor.ssh.client.crypto.storage

/**
 * The app's secure byte store: values are kept under their names until removed.
 */
interface KeyValueStorage {
    fun getBytes(key: String, defaultValue: ByteArray): ByteArray

    fun putBytes(key: String, value: ByteArray)

    fun remove(key: String)
}
