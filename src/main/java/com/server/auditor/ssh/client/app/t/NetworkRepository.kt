/*
 * requestCode moves to the network dispatcher, asks the REST interface for a password code and
 * maps the reply onto one CodeRequestResult. For a failed response, the retryAfter, errorJson and
 * firstMessage helpers read the wait and the server's message.
 */
package com.server.auditor.ssh.client.app.t

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import com.server.auditor.ssh.client.synchronization.retrofit.retryAfter
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class NetworkRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {
    sealed class CodeRequestResult {
        class Sent(val resendAfter: Int) : CodeRequestResult()
        /** A code was sent a short while ago; another may be asked for after these seconds. */
        class Throttled(val seconds: Int) : CodeRequestResult()
        object NetworkError : CodeRequestResult()
        class Error(val message: String) : CodeRequestResult()
    }

    /** Has the server e-mail the account a code for setting a new password. */
    suspend fun requestCode(): CodeRequestResult = withContext(networkDispatcher) {
        // Without a REST interface nothing is sent, and the result is Error with a fixed text
        // rather than NetworkError.
        val restApiClient = restApiClientFactory.createRestInterface()
            ?: return@withContext CodeRequestResult.Error("Cannot initialize request")
        try {
            val response = restApiClient.requestPasswordCode()
            val body = response.body()
            when {
                body != null -> CodeRequestResult.Sent(body.resendAfter)
                // 429 is the throttled case: if retryAfter reads 60 from the response, the result
                // is Throttled(60).
                response.code() == 429 -> CodeRequestResult.Throttled(response.retryAfter())
                else -> CodeRequestResult.Error(response.errorJson(jsonConverter).firstMessage(response.code()))
            }
        } catch (e: IOException) {
            // Only IOException maps to NetworkError, which carries no message.
            CodeRequestResult.NetworkError
        }
    }
}
