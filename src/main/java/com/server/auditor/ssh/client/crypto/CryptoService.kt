package com.server.auditor.ssh.client.crypto

/** A service that encrypts the user's data: for the server (ApiService) or on the device. */
interface CryptoService

class LocalCryptoService(private val cryptoSettings: CryptoSettings) : CryptoService
