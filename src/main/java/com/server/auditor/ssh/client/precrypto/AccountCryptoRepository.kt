/*
 * Reads the account's personal key set from the server on the network dispatcher and folds every
 * outcome into one of three cases, so callers branch on a result type instead of handling
 * responses or exceptions.
 */
package com.server.auditor.ssh.client.precrypto

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.PersonalKeySetResponse
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class AccountCryptoRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    sealed class FetchKeySetResult {
        class Success(val keySet: PersonalKeySetResponse) : FetchKeySetResult()
        object NoPersonalKeySet : FetchKeySetResult()
        object Error : FetchKeySetResult()
    }

    /** The account's personal key set; a missing one and an unreachable server both count as none. */
    suspend fun fetchKeySet(): FetchKeySetResult = withContext(networkDispatcher) {
        // Without a REST client no request is sent, and the result is Error, not NoPersonalKeySet.
        val restApiClient = restApiClientFactory.createRestInterface() ?: return@withContext FetchKeySetResult.Error
        try {
            val response = restApiClient.getPersonalKeySet()
            val body = response.body()
            // A body wins over the status code. A 404 without one means the account has no key
            // set, and any other answer without a body, e.g. a 500, is Error.
            when {
                body != null -> FetchKeySetResult.Success(body)
                response.code() == 404 -> FetchKeySetResult.NoPersonalKeySet
                else -> FetchKeySetResult.Error
            }
        } catch (e: IOException) {
            FetchKeySetResult.NoPersonalKeySet
        }
    }
}
