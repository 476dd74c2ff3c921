/*
 * Called by CryptoSettings.generateKeys after both derived keys are stored.
 */
package com.server.auditor.ssh.client.crypto.storage

interface KeyStoredListener {
    fun onKeyStored()
}
