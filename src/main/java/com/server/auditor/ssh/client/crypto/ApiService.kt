/*
 * Implements CryptoService, holding the given CryptoSettings as its one private property.
 */
package com.server.auditor.ssh.client.crypto

class ApiService(private val cryptoSettings: CryptoSettings) : CryptoService
