/*
 * Takes an ApiKeyHolder client factory and a network dispatcher, and defines nothing else.
 */
package com.server.auditor.ssh.client.fragments.userprofile.repositories

import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class UserProfileStateRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
)
