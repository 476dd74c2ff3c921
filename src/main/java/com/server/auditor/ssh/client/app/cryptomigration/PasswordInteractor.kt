/*
 * Trades the account password for a security token: checkPassword passes the password through
 * EncryptionUtil.getSHA256 to the crypto key repository and maps each result state onto the
 * callback.
 */
package com.server.auditor.ssh.client.app.cryptomigration

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository.SecurityTokenResultState
import com.server.auditor.ssh.client.session.cleanup.SessionCleaner

/** Checks the account's password with the server, which answers with a security token. */
class PasswordInteractor(
    private val callback: Callback,
    private val cryptoKeyRepository: CryptoKeyRepository,
    private val sessionCleaner: SessionCleaner,
    termiusStorage: TermiusStorage
) {
    /**
     * Each checkPassword call ends in one of these, except that a refused key reaches onError and
     * then logs out.
     */
    interface Callback {
        fun onTokenReceived(token: String)
        fun onInvalidPassword()
        fun onCryptoNetworkError()
        fun onMigrationUnexpectedError()
        fun onOutdatedApp()
        fun onError(message: String)
    }

    /** A refused API key ends the session. */
    suspend fun checkPassword(password: String) {
        // The password goes through the same EncryptionUtil.getSHA256 that the login's proof uses.
        // A network error and no connection share one callback, and any result state not named
        // here counts as unexpected.
        when (val result = cryptoKeyRepository.getSecurityToken(EncryptionUtil.getSHA256(password))) {
            is SecurityTokenResultState.Success -> callback.onTokenReceived(result.token)
            is SecurityTokenResultState.InvalidPassword -> callback.onInvalidPassword()
            is SecurityTokenResultState.NetworkError, is SecurityTokenResultState.NoConnection -> callback.onCryptoNetworkError()
            is SecurityTokenResultState.BadRequest -> callback.onError(result.message)
            is SecurityTokenResultState.UnAuthenticated -> {
                callback.onError(TermiusApplication.getTermiusAppContext().getString(R.string.profile_session_ended))
                sessionCleaner.logout()
            }
            else -> callback.onMigrationUnexpectedError()
        }
    }
}
