/*
 * Holds a CryptoService and an enabled flag, both fixed at construction.
 */
package com.server.auditor.ssh.client.crypto

class PasswordChangeUseCase(private val cryptoService: CryptoService, private val isEnabled: Boolean)
