package com.server.auditor.ssh.client.precrypto.repositories

import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class CryptoRegenerateApiRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
)
