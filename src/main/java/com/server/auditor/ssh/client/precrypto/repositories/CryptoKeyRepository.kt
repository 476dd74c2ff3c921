package com.server.auditor.ssh.client.precrypto.repositories

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class CryptoKeyRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    sealed class SecurityTokenResultState {
        data class Success(val token: String) : SecurityTokenResultState()
        data class NetworkError(val error: Throwable) : SecurityTokenResultState()
        object InvalidPassword : SecurityTokenResultState()
        object UnAuthenticated : SecurityTokenResultState()
        object Failure : SecurityTokenResultState()
    }

    /** The server checks the password, given as its SHA-256, and answers with a security token. */
    suspend fun getSecurityToken(encodedPassword: String): SecurityTokenResultState {
        val rest = restApiClientFactory.createRestInterface() ?: return SecurityTokenResultState.Failure
        return try {
            val response = withContext(networkDispatcher) { rest.getSecurityToken(SecurityTokenRequest(encodedPassword)) }
            val token = response.body()?.securityToken
            when {
                token != null -> SecurityTokenResultState.Success(token)
                response.code() == 400 -> SecurityTokenResultState.InvalidPassword
                response.code() == 401 -> SecurityTokenResultState.UnAuthenticated
                else -> SecurityTokenResultState.Failure
            }
        } catch (e: IOException) {
            SecurityTokenResultState.NetworkError(e)
        }
    }
}
