/*
 * Runs the e-mail change in up to two rounds. changeEmail first trades the password, through
 * EncryptionUtil.getSHA256, for a security token, then sends the new e-mail with that token and an
 * empty code. When the server asks for a one-time code, the e-mail and token are kept in pending,
 * and sendAuthyCode resends them with the code. On success the stored API key is rewritten with
 * the new e-mail as its user name, its other fields unchanged. A refused session reports the
 * ended-session message and logs out.
 */
package com.server.auditor.ssh.client.app.cryptomigration

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository.SecurityTokenResultState
import com.server.auditor.ssh.client.repositories.username.ChangeUsernameApiRepo
import com.server.auditor.ssh.client.repositories.username.ChangeUsernameApiRepo.ChangeEmailResult
import com.server.auditor.ssh.client.session.cleanup.SessionCleaner
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * Changes the account's e-mail: the password buys a security token, which the change spends, with
 * the one-time code when the server asks for one. The new e-mail becomes the API key's user name.
 */
class UserProfileInteractor(
    private val cryptoKeyRepository: CryptoKeyRepository,
    private val sessionCleaner: SessionCleaner,
    private val changeUsernameApiRepo: ChangeUsernameApiRepo,
    private val termiusStorage: TermiusStorage,
    keyValueStorage: KeyValueStorage,
    private val callback: Callback
) {
    interface Callback {
        fun onCurrentEmailForChangeResult(email: String)
        fun onChangeEmailBadRequest(email: String, emailErrorMessage: String, passwordErrorMessage: String)
        fun requestCode()
        fun onTwoFactorRequested()
        fun showEmail(email: String)
        fun onChangeUsernameSuccessful()
        fun onInvalidPassword()
        fun onCryptoNetworkError()
        fun onMigrationUnexpectedError()
        fun onError(message: String)
    }

    /** The e-mail and security token of a change waiting for its one-time code. */
    private var pending: Pair<String, String>? = null

    fun changeUser() {
        // Nothing is reported when no API key is stored.
        termiusStorage.apiKey?.let { callback.onCurrentEmailForChangeResult(it.username) }
    }

    suspend fun changeEmail(newEmail: String, password: String) {
        // Clears any change still waiting for its code, so sendAuthyCode does nothing until this
        // attempt's own send asks for one.
        pending = null
        when (val result = cryptoKeyRepository.getSecurityToken(EncryptionUtil.getSHA256(password))) {
            is SecurityTokenResultState.Success -> send(newEmail, result.token, "")
            is SecurityTokenResultState.InvalidPassword -> callback.onInvalidPassword()
            is SecurityTokenResultState.NetworkError, is SecurityTokenResultState.NoConnection -> callback.onCryptoNetworkError()
            is SecurityTokenResultState.BadRequest -> callback.onError(result.message)
            is SecurityTokenResultState.UnAuthenticated -> endSession()
            else -> callback.onMigrationUnexpectedError()
        }
    }

    suspend fun sendAuthyCode(code: String) {
        // Without a pending change the code is dropped, with no callback.
        pending?.let { (email, token) -> send(email, token, code) }
    }

    private suspend fun send(email: String, token: String, code: String) {
        when (val result = changeUsernameApiRepo.changeEmail(email, token, code)) {
            is ChangeEmailResult.Success -> {
                // Cleared first so that a later sendAuthyCode cannot resend a change that already
                // went through.
                pending = null
                // The key and both salts carry over and only the user name changes; nothing is
                // written when no key is stored.
                termiusStorage.apiKey?.let { termiusStorage.setApiKey(ApiKey(email, it.key, it.base64Salt, it.base64HMacSalt)) }
                callback.showEmail(email)
                callback.onChangeUsernameSuccessful()
            }
            is ChangeEmailResult.BadRequestError ->
                callback.onChangeEmailBadRequest(email, result.emailError ?: "", result.tokenError ?: "")
            is ChangeEmailResult.OtpRequired -> {
                // The token from the password check is kept with the e-mail, so the code round
                // reuses it without asking for the password again.
                pending = email to token
                callback.requestCode()
            }
            is ChangeEmailResult.TokenInvalid -> callback.onTwoFactorRequested()
            is ChangeEmailResult.Unauthorized -> endSession()
            is ChangeEmailResult.NetworkError -> callback.onCryptoNetworkError()
            is ChangeEmailResult.UnknownError -> callback.onMigrationUnexpectedError()
        }
    }

    /**
     * Used both when the token request and when the change itself come back unauthenticated; the
     * message is reported before logout.
     */
    private fun endSession() {
        callback.onError(TermiusApplication.getTermiusAppContext().getString(R.string.profile_session_ended))
        sessionCleaner.logout()
    }
}
