/*
 * Runs one login attempt through LoginApiRepository. The repository gets the user name, code and
 * device; the password goes to keyGenerator inside a lambda that the repository calls with the
 * server's public data, salt and identifier. A Success becomes an ApiKey once the key generator
 * decrypts the key, and a Failure is sorted by its Reason into one callback method. Messages fall
 * back to local string resources when the server sends none.
 */
package com.server.auditor.ssh.client.domain.login

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.crypto.login.LoginKeyGenerator
import com.server.auditor.ssh.client.data.login.LoginApiRepository
import com.server.auditor.ssh.client.data.login.LoginApiRepository.LoginResponse
import com.server.auditor.ssh.client.data.login.LoginApiRepository.Reason
import com.server.auditor.ssh.client.precrypto.device.MobileDeviceFactory
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import java.security.GeneralSecurityException

/**
 * Logs in with e-mail and password (and a one-time code once the server asks for one) and tells
 * the callback the outcome, on the caller's coroutine context.
 */
class LoginInteractor(
    private val keyGenerator: LoginKeyGenerator,
    private val loginApiRepository: LoginApiRepository,
    private val deviceFactory: MobileDeviceFactory,
    private val callback: Callback
) {
    /**
     * A null otpToken sends no one-time code; login uses whether a code is present to tell a first
     * demand for a code from a refused code.
     */
    data class Credentials(val username: String, val password: String, val otpToken: String?)

    interface Callback {
        fun onLoginSuccess(authResponse: AuthResponseModel)
        fun onTwoFactorAuthRequired(credentials: Credentials)
        /** The password is wrong. */
        fun onInvalidCredentials()
        /** The server refused the e-mail or the one-time code, with its message. */
        fun onLoginError(errorMessage: String)
        /** Too many attempts: [message] is the string resource to show. */
        fun onTooManyRequests(message: Int?)
        fun onServerError(message: String)
        fun onNetworkError(errorMessage: String)
        /** The login keys could not be made, or the server could not prove it knows the password. */
        fun onLoginFailed()
        fun onUnexpectedError(errorMessage: String)
    }

    suspend fun login(credentials: Credentials) {
        val response = loginApiRepository.login(
            credentials.username, credentials.otpToken, deviceFactory.buildMobileDevice()
        ) { publicData, salt, identifier ->
            keyGenerator.generateProof(identifier, credentials.password, salt, publicData)
        }
        val context = TermiusApplication.getTermiusAppContext()
        when (response) {
            is LoginResponse.Success -> {
                // A GeneralSecurityException and a null result both end in onLoginFailed, the same
                // callback as Reason.KEY_GENERATION.
                val key = try {
                    keyGenerator.decryptApiKey(response.serverProof, response.encryptedApiKey, response.sessionSalt)
                } catch (e: GeneralSecurityException) {
                    null
                }
                if (key == null) {
                    callback.onLoginFailed()
                } else {
                    // The ApiKey carries the e-mail the user typed, with the decrypted key and the
                    // two salts from the response.
                    val apiKey = ApiKey(credentials.username, key, response.salt, response.hmacSalt)
                    callback.onLoginSuccess(AuthResponseModel(apiKey, response.loginResult))
                }
            }
            is LoginResponse.Failure -> {
                // Used by the branches that show the server's text; THROTTLED and NETWORK_ERROR
                // show local strings instead.
                val message = response.message ?: context.getString(R.string.login_unexpected_error)
                when (response.reason) {
                    // Without a code, the server's demand starts the two-factor step; when a code
                    // was already sent, the same reason means the code was refused.
                    Reason.OTP_REQUIRED ->
                        if (credentials.otpToken == null) callback.onTwoFactorAuthRequired(credentials)
                        else callback.onLoginError(message)
                    Reason.INVALID_PROOF -> callback.onInvalidCredentials()
                    Reason.UNAUTHENTICATED -> callback.onLoginError(message)
                    // Passes a string resource id, not text, and ignores the server's message.
                    Reason.THROTTLED -> callback.onTooManyRequests(R.string.login_blocked)
                    Reason.SERVER_ERROR -> callback.onServerError(message)
                    Reason.NETWORK_ERROR -> callback.onNetworkError(context.getString(R.string.login_network_error))
                    Reason.KEY_GENERATION -> callback.onLoginFailed()
                    Reason.UNEXPECTED -> callback.onUnexpectedError(message)
                }
            }
        }
    }
}
