/*
 * Sends a password-based crypto migration request through a REST client on the given network
 * dispatcher and turns the HTTP outcome into a SrpMigrationResult. A successful response maps
 * straight to Success. Status 429 is read through the Retry-After header. Statuses 400, 401 and
 * 403 are dispatched through the handler table filled in init. Any other status, I/O failures and
 * other exceptions map to Error, NetworkError or UnknownError.
 */
package com.server.auditor.ssh.client.app.t

import android.util.SparseArray
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationBadRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection

class MigrateToNewCryptoWithPasswordRepo(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher,
    private val jsonConverter: Gson
) {
    /**
     * Keyed by HTTP status code; each handler receives the error body text.
     */
    private val errorHandlers = SparseArray<(String) -> SrpMigrationResult>()

    /**
     * Malformed JSON yields UnknownError instead of propagating the parse exception.
     */
    private fun handleBadRequest(errorBody: String): SrpMigrationResult {
        return try {
            val raw =
                jsonConverter.fromJson<SrpMigrationBadRequest>(
                    errorBody,
                    SrpMigrationBadRequest::class.java
                )
            SrpMigrationResult.BadRequest(raw)
        } catch (e: JsonSyntaxException) {
            SrpMigrationResult.UnknownError(e)
        }
    }

    /**
     * The body is ignored; the status alone decides the result.
     */
    private fun handleForbidden(errorBody: String): SrpMigrationResult =
        SrpMigrationResult.Forbidden

    private fun handleUnauthenticated(errorBody: String): SrpMigrationResult =
        SrpMigrationResult.Unauthorized

    suspend fun migrateToNewCrypto(request: SrpMigrationOldPasswordRequest): SrpMigrationResult =
        withContext(networkDispatcher) {
            // If the factory yields null, no network call is made.
            val restApiClient =
                restApiClientFactory.createRestInterface() ?: return@withContext SrpMigrationResult.Error(
                    "Cannot initialize request"
                )

            try {
                val apiResponse = restApiClient.migrateToNewCrypto(request)
                val errorCode = apiResponse.code()
                if (apiResponse.isSuccessful) {
                    return@withContext SrpMigrationResult.Success
                } else {
                    if (errorCode == 429) {
                        // A missing or empty header gives Error rather than throttling. A
                        // non-numeric value gives 0 seconds, and "30" gives ThrottlingError(30).
                        val retryAfterHeaderValue = apiResponse.headers()["Retry-After"]
                        val retryAfterSeconds = if (!retryAfterHeaderValue.isNullOrEmpty()) {
                            retryAfterHeaderValue.toIntOrNull() ?: 0
                        } else {
                            return@withContext SrpMigrationResult.Error("Unexpected error code: $errorCode")
                        }
                        return@withContext SrpMigrationResult.ThrottlingError(retryAfterSeconds)
                    } else {
                        // The body is read as text for every non-429 failure and becomes an empty
                        // string when absent.
                        val errorBody = apiResponse.errorBody()?.string() ?: ""
                        // The presence check separates unknown codes from a registered entry that
                        // is null, which the guard below turns into Error.
                        if (errorHandlers.indexOfKey(errorCode) >= 0) {
                            val errorHandler = errorHandlers[errorCode] ?: return@withContext SrpMigrationResult.Error("Cannot initialize request")
                            return@withContext errorHandler(errorBody)
                        } else {
                            return@withContext SrpMigrationResult.Error("Unexpected error code: ${apiResponse.code()}")
                        }
                    }
                }
            } catch (e: IOException) {
                // IOException is caught before Exception, so network failures are not reported as
                // UnknownError.
                return@withContext SrpMigrationResult.NetworkError
            } catch (e: Exception) {
                return@withContext SrpMigrationResult.UnknownError(e)
            }
        }

    /**
     * Sealed, so callers can match every outcome exhaustively.
     */
    sealed class SrpMigrationResult {
        object Success : SrpMigrationResult()
        data class BadRequest(val reason: SrpMigrationBadRequest) : SrpMigrationResult()
        class Error(val details: String) : SrpMigrationResult()
        object NetworkError : SrpMigrationResult()
        object Forbidden : SrpMigrationResult()
        object Unauthorized : SrpMigrationResult()
        class UnknownError(val t: Throwable) : SrpMigrationResult()
        /**
         * Can be 0 when Retry-After was not an integer.
         */
        data class ThrottlingError(val seconds: Int): SrpMigrationResult()
    }

    /**
     * This runs after errorHandlers is initialized, because initializers run in declaration order.
     */
    init {
        errorHandlers.put(HttpURLConnection.HTTP_BAD_REQUEST, ::handleBadRequest)
        errorHandlers.put(HttpURLConnection.HTTP_UNAUTHORIZED, ::handleUnauthenticated)
        errorHandlers.put(HttpURLConnection.HTTP_FORBIDDEN, ::handleForbidden)
    }
}
