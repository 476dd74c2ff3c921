package com.server.auditor.ssh.client.precrypto.repositories

import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class CryptoKeyRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
)
