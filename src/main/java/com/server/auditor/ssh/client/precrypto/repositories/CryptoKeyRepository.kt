/*
 * Exchanges an encoded password for a security token. Every outcome of that request, including
 * thrown network and parsing errors, maps onto one sealed result the caller can branch on.
 */
package com.server.auditor.ssh.client.precrypto.repositories

import com.google.gson.JsonParseException
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import com.server.auditor.ssh.client.synchronization.retrofit.retryAfter
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class CryptoKeyRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    /**
     * Each HTTP outcome has its own case. Throttled carries the value retryAfter() reads from the
     * response, and NetworkError carries the parsing exception.
     */
    sealed class SecurityTokenResultState {
        data class Success(val token: String) : SecurityTokenResultState()
        data class BadRequest(val message: String) : SecurityTokenResultState()
        data class Throttled(val timeToWait: Int) : SecurityTokenResultState()
        data class NetworkError(val error: Throwable) : SecurityTokenResultState()
        object UnAuthenticated : SecurityTokenResultState()
        object Failure : SecurityTokenResultState()
        /** The server could not be reached. */
        object NoConnection : SecurityTokenResultState()
        object InvalidPassword : SecurityTokenResultState()
    }

    /** The server checks the password, given as its SHA-256, and answers with a security token. */
    suspend fun getSecurityToken(encodedPassword: String): SecurityTokenResultState {
        // The client is created on the caller's context, before the switch to the network
        // dispatcher. When there is none, the result is UnAuthenticated and nothing is sent.
        val rest = restApiClientFactory.createRestInterface() ?: return SecurityTokenResultState.UnAuthenticated
        return try {
            withContext(networkDispatcher) {
                val response = rest.getSecurityToken(SecurityTokenRequest(encodedPassword))
                val token = response.body()?.securityToken
                val code = response.code()
                when {
                    // A token in the body wins whatever the code. Otherwise 400, 401 and 429 have
                    // their own cases, and any other code, e.g. a 500 or a 200 without a token,
                    // becomes Failure.
                    token != null -> SecurityTokenResultState.Success(token)
                    code == 400 -> {
                        val error = response.errorJson()
                        // A 400 whose error JSON has a password field means a wrong password.
                        // firstMessage is called on an error that may be null, so it takes a
                        // nullable receiver and must still return a String when no error body
                        // could be read.
                        if (error?.has("password") == true) SecurityTokenResultState.InvalidPassword
                        else SecurityTokenResultState.BadRequest(error.firstMessage(code))
                    }
                    code == 401 -> SecurityTokenResultState.UnAuthenticated
                    code == 429 -> SecurityTokenResultState.Throttled(response.retryAfter())
                    else -> SecurityTokenResultState.Failure
                }
            }
        } catch (e: IOException) {
            SecurityTokenResultState.NoConnection
        } catch (e: JsonParseException) {
            SecurityTokenResultState.NetworkError(e)
        }
    }
}
