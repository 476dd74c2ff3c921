/*
 * getSalt moves to the network dispatcher, asks the server for the SRP salt and its username, and
 * maps the reply to a SaltResultState. The salt arrives as Base64 text and is returned decoded to
 * bytes.
 */
package com.server.auditor.ssh.client.app.t

import android.util.Base64
import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class SecurityRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {
    sealed class SaltResultState {
        class Success(val salt: ByteArray, val username: String) : SaltResultState()
        class ServerError(val message: String) : SaltResultState()
        /**
         * cause is nullable, but getSalt only ever passes the caught IOException.
         */
        class Failure(val cause: Throwable?) : SaltResultState()
        /** No account is signed in, or the server no longer knows its key. */
        object Missing : SaltResultState()
    }

    /** The salt for the account's SRP verifier and the identity it goes with. */
    suspend fun getSalt(): SaltResultState = withContext(networkDispatcher) {
        // Having no REST interface gives Missing, the same result as a 401, so callers cannot tell
        // the two apart.
        val restApiClient = restApiClientFactory.createRestInterface() ?: return@withContext SaltResultState.Missing
        try {
            val response = restApiClient.getSrpSalt()
            val body = response.body()
            when {
                // Base64.decode throws IllegalArgumentException on malformed input, and that
                // exception is not caught here.
                body != null -> SaltResultState.Success(Base64.decode(body.salt, Base64.DEFAULT), body.username)
                // Any status other than 401 that comes without a body becomes ServerError with the
                // first message of the error JSON.
                response.code() == 401 -> SaltResultState.Missing
                else -> SaltResultState.ServerError(response.errorJson(jsonConverter).firstMessage(response.code()))
            }
        } catch (e: IOException) {
            SaltResultState.Failure(e)
        }
    }
}
