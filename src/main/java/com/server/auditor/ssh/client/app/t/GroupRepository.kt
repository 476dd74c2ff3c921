/*
 * Keeps a REST client factory and a network dispatcher, both given at construction, as private
 * values.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class GroupRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
)
