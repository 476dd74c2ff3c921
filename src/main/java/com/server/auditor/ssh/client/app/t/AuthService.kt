/*
 * Keeps a REST client factory, a network dispatcher and a Gson converter, all given at
 * construction, as private values.
 */
package com.server.auditor.ssh.client.app.t

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiKeyHolder
import kotlinx.coroutines.ExecutorCoroutineDispatcher

class AuthService(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
)
