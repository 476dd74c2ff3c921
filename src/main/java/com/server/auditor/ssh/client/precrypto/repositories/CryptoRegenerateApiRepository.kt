/*
 * Requests fresh salts from the server on the network dispatcher and turns the response into a
 * RegenerateResult. When the request fails, the I/O exception is kept for the caller.
 */
package com.server.auditor.ssh.client.precrypto.repositories

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class CryptoRegenerateApiRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    sealed class RegenerateResult {
        /** The new Base64 salts of the encryption and HMAC keys. */
        class Success(val salt: String, val hmacSalt: String) : RegenerateResult()
        object ServerError : RegenerateResult()
        class NetworkFailure(val error: IOException) : RegenerateResult()
        class BadRequest(val message: String) : RegenerateResult()
        object Unauthenticated : RegenerateResult()
        object UnexpectedError : RegenerateResult()
    }

    /** Asks the server for new salts, which a password recovery then puts in force. */
    suspend fun regenerate(): RegenerateResult = withContext(networkDispatcher) {
        // Without a REST client nothing is sent, and the caller sees Unauthenticated, the same as
        // for a 401.
        val restApiClient = restApiClientFactory.createRestInterface() ?: return@withContext RegenerateResult.Unauthenticated
        try {
            val response = restApiClient.regenerateSalts()
            val body = response.body()
            // Checks run top down. A body means success whatever the code, so a 200 without one
            // falls through to UnexpectedError. A 503 gives ServerError, while a 403 or 404 gives
            // UnexpectedError.
            when {
                body != null -> RegenerateResult.Success(body.salt, body.hmacSalt)
                // The parsed error may be null here, and firstMessage is handed the 400 code along
                // with it.
                response.code() == 400 -> RegenerateResult.BadRequest(response.errorJson().firstMessage(400))
                response.code() == 401 -> RegenerateResult.Unauthenticated
                response.code() >= 500 -> RegenerateResult.ServerError
                else -> RegenerateResult.UnexpectedError
            }
        } catch (e: IOException) {
            RegenerateResult.NetworkFailure(e)
        }
    }
}
