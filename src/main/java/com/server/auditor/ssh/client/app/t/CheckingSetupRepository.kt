/*
 * Both public checks go through the private check helper. It moves to the network dispatcher,
 * builds a REST interface, runs the given request and maps the reply to one CheckingSetupResult.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDevicesResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMembersResponse
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

class CheckingSetupRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    sealed class CheckingSetupResult {
        class StaleMembers(val response: StaleMembersResponse) : CheckingSetupResult()
        class StaleDevices(val response: StaleDevicesResponse) : CheckingSetupResult()
        class Failure(val error: Throwable) : CheckingSetupResult()
        object NoPersonalKeySet : CheckingSetupResult()
        object CheckError : CheckingSetupResult()
    }

    /** The account's devices that can't yet open data under the new crypto. */
    suspend fun checkStaleDevices() = check({ getStaleDevices() }) { CheckingSetupResult.StaleDevices(it) }

    /** The team's members who still have such devices; for team owners. */
    suspend fun checkStaleMembers() = check({ getStaleMembers() }) { CheckingSetupResult.StaleMembers(it) }

    /**
     * The request runs as an extension on the REST interface and success wraps a non-null body, so
     * each public check only names its endpoint and its wrapper.
     */
    private suspend fun <T> check(
        request: suspend SyncRestInterface.() -> Response<T>,
        success: (T) -> CheckingSetupResult
    ): CheckingSetupResult = withContext(networkDispatcher) {
        // A null REST interface ends the check with CheckError before any request is sent.
        val restApiClient = restApiClientFactory.createRestInterface() ?: return@withContext CheckingSetupResult.CheckError
        try {
            val response = restApiClient.request()
            val body = response.body()
            when {
                body != null -> success(body)
                // A 404 is read as no personal key being set; any other status without a body, 500
                // for example, gives CheckError.
                response.code() == 404 -> CheckingSetupResult.NoPersonalKeySet
                else -> CheckingSetupResult.CheckError
            }
        } catch (e: IOException) {
            // Only IOException is caught and becomes Failure; other exception types reach the
            // caller.
            CheckingSetupResult.Failure(e)
        }
    }
}
