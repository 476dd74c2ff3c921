/*
 * Turns the login server's two calls into suspend functions run on the injected dispatcher. login
 * bridges SrpLoginClient's callbacks into one result. It connects, sends the initial request, and
 * answers the server's challenge with the caller's proof function. It then resumes with Success,
 * or with a Failure whose Reason groups the client's many error callbacks. resetPassword calls the
 * REST interface from ApiKeyHolder and maps the HTTP outcome, or an IOException, onto ResetResult.
 */
package com.server.auditor.ssh.client.data.login

import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.login.LoginResult
import com.server.auditor.ssh.client.app.login.SrpLoginClient
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import com.server.auditor.ssh.client.synchronization.retrofit.errorJson
import com.server.auditor.ssh.client.synchronization.retrofit.firstMessage
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume

/**
 * The login server's calls: the SRP login over gRPC (to the "login_server_address" setting,
 * host:port; default: the string resource of the same name), and the password reset over REST.
 */
class LoginApiRepository(
    private val apiKeyHolder: ApiKeyHolder,
    private val dispatcher: CoroutineDispatcher,
    private val gson: Gson
) {
    /**
     * Success passes the server's final answer on field by field; Failure holds a Reason and the
     * server's message, null when none came.
     */
    sealed class LoginResponse {
        class Success(
            val serverProof: String, val encryptedApiKey: String, val salt: String,
            val hmacSalt: String, val sessionSalt: String, val loginResult: LoginResult
        ) : LoginResponse()

        class Failure(val reason: Reason, val message: String?) : LoginResponse()
    }

    /**
     * Several callbacks share a reason: app outdated, deletion scheduled, inactive trial and
     * status-details errors all become SERVER_ERROR; KEY_GENERATION means the proof function
     * threw.
     */
    enum class Reason {
        OTP_REQUIRED, INVALID_PROOF, UNAUTHENTICATED, THROTTLED, SERVER_ERROR, NETWORK_ERROR,
        KEY_GENERATION, UNEXPECTED
    }

    /**
     * NetworkError covers only an IOException; a reply outside the successful range is Failed.
     */
    sealed class ResetResult {
        object Success : ResetResult()
        class Failed(val message: String?) : ResetResult()
        object NetworkError : ResetResult()
    }

    /**
     * Runs both steps of the exchange on one stream: [proof] answers the server's public value,
     * salt and identity with the client's public value and proof.
     */
    suspend fun login(
        email: String, otp: String?, device: MobileDevice,
        proof: (publicData: String, salt: String, identifier: String) -> Pair<String, String>
    ): LoginResponse = withContext(dispatcher) {
        suspendCancellableCoroutine { continuation ->
            val client = SrpLoginClient()
            // Guards finish so the continuation resumes only once, even if another callback fires
            // after a result; a second resume would throw.
            val done = AtomicBoolean()
            fun finish(response: LoginResponse) {
                if (done.compareAndSet(false, true)) {
                    client.cancel()
                    continuation.resume(response)
                }
            }
            // the server's message comes first, through onErrorWithCode, for every error code
            var serverMessage: String? = null
            // The default message is read at call time, so it is whatever onErrorWithCode last
            // stored: onErrorWithCode(code, "Locked") then onThrottled() yields Failure(THROTTLED,
            // "Locked").
            fun fail(reason: Reason, message: String? = serverMessage) = finish(LoginResponse.Failure(reason, message))
            // If the calling coroutine is cancelled, the stream is cancelled too, without
            // resuming.
            continuation.invokeOnCancellation { client.cancel() }
            client.connect(loginServerAddress(), object : SrpLoginClient.LoginCallback {
                override fun onInitialResponse(publicData: String, salt: String, identifier: String) {
                    // Any Exception from proof ends the login as KEY_GENERATION with the
                    // exception's text, and no final request is sent.
                    val answer = try {
                        proof(publicData, salt, identifier)
                    } catch (e: Exception) {
                        return fail(Reason.KEY_GENERATION, e.toString())
                    }
                    client.sendFinalRequest(answer.first, answer.second)
                }

                override fun onFinalResponse(
                    serverProof: String, encryptedApiKey: String, salt: String, hmacSalt: String,
                    sessionSalt: String, loginResult: LoginResult
                ) = finish(LoginResponse.Success(serverProof, encryptedApiKey, salt, hmacSalt, sessionSalt, loginResult))

                // These failures take their message from serverMessage rather than from the
                // callback's own argument.
                override fun onOtpTokenRequired(message: String?) = fail(Reason.OTP_REQUIRED)
                override fun onInvalidProof() = fail(Reason.INVALID_PROOF)
                override fun onUnauthenticated(message: String?) = fail(Reason.UNAUTHENTICATED)
                override fun onThrottled() = fail(Reason.THROTTLED)
                override fun onAppOutdated(message: String?) = fail(Reason.SERVER_ERROR)
                override fun onDeletionScheduled(message: String?) = fail(Reason.SERVER_ERROR)
                override fun onInactiveTrial(message: String?) = fail(Reason.SERVER_ERROR)
                // Unlike the callbacks above, this one passes its own message through instead of
                // serverMessage.
                override fun onStatusDetailsError(message: String?) = fail(Reason.SERVER_ERROR, message)
                override fun onConnectionFailed(exception: Exception) = fail(Reason.NETWORK_ERROR, exception.toString())
                override fun onUnknownStatus() = fail(Reason.NETWORK_ERROR)
                override fun onInvalidArgument() = fail(Reason.UNEXPECTED)
                override fun onInvalidPublicData() = fail(Reason.UNEXPECTED)
                override fun onNotMigrated() = fail(Reason.UNEXPECTED)
                override fun onUnknownError() = fail(Reason.UNEXPECTED)
                override fun onUnrecognized() = fail(Reason.UNEXPECTED)
                // An empty message is stored as null, and a null message clears an earlier one.
                override fun onErrorWithCode(code: String?, message: String?) {
                    serverMessage = message?.ifEmpty { null }
                }
            })
            // Sent after connect has installed the callbacks; a missing OTP or device field is
            // sent as an empty string.
            client.sendInitialRequest(
                email, otp.orEmpty(), device.name.orEmpty(), device.subName.orEmpty(), device.token.orEmpty(),
                device.osVersion.orEmpty(), device.appVersion.orEmpty(), device.pushToken.orEmpty()
            )
        }
    }

    /** Asks the server to send the account a link to set a new password. */
    suspend fun resetPassword(email: String): ResetResult = withContext(dispatcher) {
        // Only IOException is caught; any other exception reaches the caller.
        try {
            val response = apiKeyHolder.getLoginRestInterface().resetPassword(mapOf("email" to email))
            // Any 2xx reply counts as success; its body is not read.
            if (response.isSuccessful) return@withContext ResetResult.Success
            // Otherwise the message comes from the error body through errorJson and firstMessage
            // with the status code, and is null when errorJson yields null.
            ResetResult.Failed(response.errorJson(gson)?.firstMessage(response.code()))
        } catch (e: IOException) {
            ResetResult.NetworkError
        }
    }

    /**
     * Read on every login, so a stored setting takes effect on the next attempt and an absent one
     * falls back to the resource.
     */
    private fun loginServerAddress(): String {
        val default = TermiusApplication.getTermiusAppContext().getString(R.string.login_server_address)
        return TermiusStorage.getInstance().sensitiveKeyValueRepository.getString("login_server_address", default)
    }
}
