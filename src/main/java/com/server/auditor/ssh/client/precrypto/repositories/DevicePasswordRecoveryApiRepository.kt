/*
 * Sends a device password recovery request on the network dispatcher and classifies the reply. A
 * body is success; otherwise the status code and the parsed error JSON pick one of the result
 * cases, and an I/O failure becomes NetworkError.
 */
package com.server.auditor.ssh.client.precrypto.repositories

import com.google.gson.Gson
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import com.server.auditor.ssh.client.synchronization.retrofit.retryAfter
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class DevicePasswordRecoveryApiRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {
    sealed class DevicePasswordRecoveryResultState {
        /** The account's key under the new password. */
        class Success(val apiKey: ApiKey) : DevicePasswordRecoveryResultState()
        object NetworkError : DevicePasswordRecoveryResultState()
        class ThrottledError(val timeToWait: Int) : DevicePasswordRecoveryResultState()
        class BadRequest(val message: String) : DevicePasswordRecoveryResultState()
        object ServerError : DevicePasswordRecoveryResultState()
        object Unauthenticated : DevicePasswordRecoveryResultState()
        class Failed(val message: String) : DevicePasswordRecoveryResultState()
        /** The e-mailed code is wrong. */
        object InvalidRequest : DevicePasswordRecoveryResultState()
        /** The e-mailed code has expired. */
        object Locked : DevicePasswordRecoveryResultState()
    }

    /**
     * The request is sent exactly as given; none of its fields are read or checked here.
     */
    suspend fun recoverDevicePassword(request: DevicePasswordRecoveryRequest): DevicePasswordRecoveryResultState =
        withContext(networkDispatcher) {
            val restApiClient = restApiClientFactory.createRestInterface()
                ?: return@withContext DevicePasswordRecoveryResultState.Unauthenticated
            try {
                val response = restApiClient.recoverDevicePassword(request)
                val body = response.body()
                val code = response.code()
                // Returning early means a successful reply never goes through errorJson.
                if (body != null) return@withContext DevicePasswordRecoveryResultState.Success(body)
                // The error JSON is parsed with the injected Gson and may be null, so every branch
                // below must cope with a null error.
                val error = response.errorJson(jsonConverter)
                when {
                    // Order matters: a 400 naming jwt_token is InvalidRequest only because this
                    // test comes before the plain 400 case. Any other 400 becomes BadRequest.
                    code == 400 && error?.has("jwt_token") == true -> DevicePasswordRecoveryResultState.InvalidRequest
                    code == 400 -> DevicePasswordRecoveryResultState.BadRequest(error.firstMessage(code))
                    code == 401 -> DevicePasswordRecoveryResultState.Unauthenticated
                    code == 423 -> DevicePasswordRecoveryResultState.Locked
                    code == 429 -> DevicePasswordRecoveryResultState.ThrottledError(response.retryAfter())
                    // Codes of 500 and above are ServerError. Whatever is left, e.g. a 403 or 404,
                    // becomes Failed with the error's first message for that code.
                    code >= 500 -> DevicePasswordRecoveryResultState.ServerError
                    else -> DevicePasswordRecoveryResultState.Failed(error.firstMessage(code))
                }
            } catch (e: IOException) {
                DevicePasswordRecoveryResultState.NetworkError
            }
        }
}
