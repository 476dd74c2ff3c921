/*
 * Migrates an account to new encryption in two chained phases and reports each outcome to a
 * MigrationView. The first phase, startNewPasswordMigration, gets fresh salts from the server. It
 * snapshots the current salts and keys, derives new keys from the password through a
 * listener-based API bridged into a coroutine, and posts a device password recovery request; any
 * failure puts the snapshot back. The second phase, startEnterPasswordMigration, builds an SRP
 * session from the server salt, trades a SHA-256 of the password for a security token and submits
 * the verifier. If that succeeds, it prunes the team's cached notifications, resets sync state and
 * waits for a full sync. Throttled replies start a countdown that calls back into this class as
 * its TimerCallback, and setTeamId must run before the second phase succeeds.
 */
package com.server.auditor.ssh.client.app.cryptomigration

import android.content.Context
import android.util.Base64
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.t.AccountRepository
import com.server.auditor.ssh.client.app.t.ApiKeyRepository
import com.server.auditor.ssh.client.app.t.ChangeUpdatedAtRepository
import com.server.auditor.ssh.client.app.t.CoroutineContextProvider
import com.server.auditor.ssh.client.app.t.CryptoMigrationRepository
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository.CacheResultState
import com.server.auditor.ssh.client.app.t.LocalSettings
import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo
import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo.SrpMigrationResult
import com.server.auditor.ssh.client.app.t.SecureKeysRepository
import com.server.auditor.ssh.client.app.t.SecurityRepository
import com.server.auditor.ssh.client.app.t.SecurityRepository.SaltResultState
import com.server.auditor.ssh.client.app.repositories.notifications.CacheItemsState
import com.server.auditor.ssh.client.crypto.CryptoSettings
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyStoredListener
import com.server.auditor.ssh.client.exceptions.FullSyncFailedException
import com.server.auditor.ssh.client.precrypto.AccountSyncRepository
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync.FullSyncResult
import com.server.auditor.ssh.client.precrypto.InitiateHistorySyncRepository
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository.SecurityTokenResultState
import com.server.auditor.ssh.client.precrypto.repositories.CryptoRegenerateApiRepository
import com.server.auditor.ssh.client.precrypto.repositories.CryptoRegenerateApiRepository.RegenerateResult
import com.server.auditor.ssh.client.precrypto.repositories.DevicePasswordRecoveryApiRepository
import com.server.auditor.ssh.client.precrypto.repositories.DevicePasswordRecoveryApiRepository.DevicePasswordRecoveryResultState
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest
import com.server.auditor.ssh.client.utils.exhaustive
import com.server.auditor.ssh.client.utils.formatAsMmSs
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.crypto.SecretKey
import kotlin.coroutines.resume

/**
 * Holds no UI itself: every branch ends by calling methods on callback, and most failure branches
 * also pass a marker exception to exceptionLogger.
 */
class NewCryptoMigrationInteractor(private val callback: MigrationView,
                                   private val srpSessionRepo: LocalSettings,
                                   private val srpSaltApiRepo: SecurityRepository,
                                   private val currentApiKeyRepo: ApiKeyRepository,
                                   private val changePasswordModelProvider: AccountRepository,
                                   private val changeUpdatedAtRepo: ChangeUpdatedAtRepository,
                                   private val securityTokenApiRepo: CryptoKeyRepository,
                                   private val cryptoRegenerateApiRepo: CryptoRegenerateApiRepository,
                                   private val devicePasswordRecoveryApiRepo: DevicePasswordRecoveryApiRepository,
                                   private val migrateToNewCryptoWithPasswordRepo: MigrateToNewCryptoWithPasswordRepo,
                                   private val invalidateSyncDBRepo: CryptoMigrationRepository,
                                   private val syncServiceWatchRepository: BeforeNewCryptoFullSync,
                                   private val clearRemoteHistoryRepo: AccountSyncRepository,
                                   private val initiateHistorySyncRepo: InitiateHistorySyncRepository,
                                   private val timerRepo: CoroutineContextProvider,
                                   private val inAppNotificationsCacheRepository: InAppNotificationsCacheRepository,
                                   private val encryptionHelper: CryptoSettings,
                                   private val exceptionLogger: ExceptionLogger,
                                   private val teamInfoRepo: SecureKeysRepository
) : CoroutineContextProvider.TimerCallback {

    // Read only by removeCurrentTeamItems; if setTeamId is never called it stays 0, so cached
    // items whose teamId is 0 would be the ones dropped.
    private var teamId = 0

    // The four saved* fields hold the salts and keys that were in place before the regenerated
    // salts were applied. They are cleared only by applyPendingKeys, which restores them together
    // or not at all.
    private var savedBase64Salt: String? = null
    private var savedBase64HmacSalt: String? = null
    private var savedEncryptionKey: SecretKey? = null
    private var savedHmacKey: SecretKey? = null

    // Receives every visible outcome of both phases and of the throttle countdown.
    interface MigrationView {
        fun onAlreadyMigrated()
        fun showStatusMessage(message: String)
        fun showValidationError()
        fun showErrorMessage(errorMessage: String)
        fun showPasswordError()
        fun showRetryPrompt()
        fun showThrottleMessage(message: String)
        fun showAccessError()
        fun showSyncProgress()
        fun onUnauthorized()
        fun showMigrationSuccess()
        fun showLoading()
        fun hideLoading()
        fun showDone()
        fun hideProgress()
        fun finishFlow()
    }

    // Outcome of key generation, produced by KeyStoredCallback or KeyErrorCallback resuming the
    // suspended caller.
    sealed class MigrationResult {
        object Success : MigrationResult()
        data class Failed(val message: String) : MigrationResult()
    }

    // None of these exceptions is thrown in this class; each is built only to be logged, so its
    // type marks which branch failed.
    open class MigrationException(message: String = "") : RuntimeException(message)

    open class ServiceException(message: String = "") : MigrationException(message)

    class ServiceMessageException(message: String) : ServiceException(message)

    class ConnectionException : ServiceException()
    class GenericErrorException : ServiceException()
    class AuthorizationException : ServiceException()
    class TimeoutException : ServiceException()
    class PasswordMismatchException : ServiceException()
    open class SecurityTokenException : MigrationException()
    open class AlreadyMigratedException : MigrationException()
    open class SessionException : MigrationException()
    open class MigrationThrottledException : MigrationException()
    open class UnexpectedMigrationResultException : MigrationException()
    class ServerErrorException(message: String) : MigrationException(message)
    // A null cause, or a cause with no localized message, gives an empty message.
    class ThrowableException(cause: Throwable?) : MigrationException(cause?.localizedMessage ?: "")
    class UnknownStateException : MigrationException()
    class UnexpectedResultException : MigrationException()
    // For example, code 5 and message "bad" produce the message "code: 5; message: bad".
    class ApiErrorException(code: Int, message: String) : MigrationException("code: $code; message: $message")

    // Joins ten entity lists in a fixed order (hosts first, tag-host links last) into one untyped
    // list for DevicePasswordRecoveryRequest; empty lists add nothing.
    private fun buildDataTypes(): List<Any> {
        return changePasswordModelProvider.getHosts() +
            changePasswordModelProvider.getGroups() +
            changePasswordModelProvider.getSshConfigs() +
            changePasswordModelProvider.getTelnetConfigs() +
            changePasswordModelProvider.getIdentities() +
            changePasswordModelProvider.getSshKeys() +
            changePasswordModelProvider.getSnippets() +
            changePasswordModelProvider.getPortForwardingRules() +
            changePasswordModelProvider.getTags() +
            changePasswordModelProvider.getTagHosts()
    }

    // Handles every salt state except Success, which startEnterPasswordMigration routes elsewhere.
    // Missing is treated as a lost session, while the other states only hide the indicators and
    // log.
    private fun handleSaltResult(state: SaltResultState) {
        when (state) {
            is SaltResultState.ServerError -> {
                callback.hideLoading()
                callback.hideProgress()
                exceptionLogger.logException(ServerErrorException(state.message))
            }
            is SaltResultState.Failure -> {
                callback.hideLoading()
                callback.hideProgress()
                exceptionLogger.logException(ThrowableException(state.cause))
            }
            is SaltResultState.Missing -> {
                callback.onUnauthorized()
                callback.showAccessError()
                exceptionLogger.logException(UnknownStateException())
            }
            else -> {
                callback.hideLoading()
                callback.hideProgress()
                exceptionLogger.logException(UnexpectedResultException())
            }
        }
    }

    // Used for a BadRequest while fetching the security token; the server message is logged, not
    // shown.
    private fun handleSecurityTokenFailure(result: SecurityTokenResultState.BadRequest) {
        callback.hideLoading()
        callback.hideProgress()
        exceptionLogger.logException(ServiceMessageException(result.message))
    }

    // Cancels any running countdown first, so only one timer drives onCountdownTick. The deadline
    // is in epoch seconds: at 1,000,000 s now and secondsLeft 90 it is 1,000,090.
    private fun handleThrottledRetry(
        secondsLeft: Int,
        coroutineScope: CoroutineScope
    ) {
        val message = formatThrottleMessage(secondsLeft)
        timerRepo.cancel()
        timerRepo.startTimer(coroutineScope, System.currentTimeMillis() / 1000L + secondsLeft, this)
        callback.showThrottleMessage(message)
        callback.showStatusMessage(message)
        exceptionLogger.logException(TimeoutException())
    }

    // Branch order matters: a BadRequest without a securityToken reason falls through to the else
    // branch. ThrottlingError repeats the handleThrottledRetry steps but logs a different marker
    // exception.
    private fun handleMigrationResult(
        result: SrpMigrationResult,
        coroutineScope: CoroutineScope
    ) {
        when {
            result is SrpMigrationResult.BadRequest && result.reason.securityToken != null -> {
                callback.hideLoading()
                callback.hideProgress()
                exceptionLogger.logException(SecurityTokenException())
            }
            result is SrpMigrationResult.Forbidden -> {
                callback.onAlreadyMigrated()
                exceptionLogger.logException(AlreadyMigratedException())
            }
            result is SrpMigrationResult.Unauthorized -> {
                callback.onUnauthorized()
                callback.showAccessError()
                exceptionLogger.logException(SessionException())
            }
            result is SrpMigrationResult.ThrottlingError -> {
                val message = formatThrottleMessage(result.seconds)
                timerRepo.cancel()
                timerRepo.startTimer(coroutineScope, System.currentTimeMillis() / 1000L + result.seconds, this)
                callback.showThrottleMessage(message)
                callback.showStatusMessage(message)
                exceptionLogger.logException(MigrationThrottledException())
            }
            else -> {
                callback.hideLoading()
                callback.hideProgress()
                exceptionLogger.logException(UnexpectedMigrationResultException())
            }
        }
    }

    // Reached when the SRP session cannot be initialised; the code and message come from
    // srpSessionRepo.
    private fun showErrorWithMessage(code: Int, message: String) {
        callback.hideLoading()
        callback.hideProgress()
        exceptionLogger.logException(ApiErrorException(code, message))
    }

    // Used for NoConnection; unlike most failure paths it hides only the progress, not the loading
    // indicator.
    private fun handleCryptoFailure() {
        callback.hideProgress()
        exceptionLogger.logException(ConnectionException())
    }

    private fun handleSecurityTokenException(result: SecurityTokenResultState.NetworkError) {
        callback.hideLoading()
        callback.hideProgress()
        val message = result.error.localizedMessage ?: ""
        exceptionLogger.logException(ServiceMessageException(message))
    }

    private fun handleInvalidPassword() {
        callback.showPasswordError()
        callback.hideProgress()
        exceptionLogger.logException(PasswordMismatchException())
    }

    private fun handleUnauthenticated() {
        callback.onUnauthorized()
        callback.showAccessError()
        exceptionLogger.logException(AuthorizationException())
    }

    // Uses the application context, so it also works from countdown callbacks after a screen may
    // be gone. The seconds are formatted by formatAsMmSs into the string resource.
    private fun formatThrottleMessage(seconds: Int): String {
        val context: Context = TermiusApplication.getTermiusAppContext()
        return context.resources.getString(
            R.string.new_crypto_migration_security_token_throttled_mm_ss,
            seconds.formatAsMmSs()
        )
    }

    // Does nothing unless the cache read succeeds. It keeps the header and every item whose teamId
    // differs from teamId: with teamId 7 and items of teams 7, 3, 7, only the team-3 item is saved
    // back.
    private fun removeCurrentTeamItems() {
        val cacheState = inAppNotificationsCacheRepository.getCache()
        if (cacheState is CacheResultState.Success) {
            val itemsData = cacheState.data

            val header = itemsData.header
            val parsedModels =
                itemsData.items.filter { it.teamId != teamId }

            inAppNotificationsCacheRepository.saveCache(
                CacheItemsState(
                    header,
                    parsedModels
                )
            )
        }
    }

    // Entry point of the first phase. A pending throttle countdown is cancelled so that it cannot
    // finish the flow mid-request.
    suspend fun startNewPasswordMigration(
        jwtToken: String,
        password: String,
        coroutineScope: CoroutineScope
    ) {
        timerRepo.cancel()
        callback.showLoading()
        // Only the Success result continues; ServerError, NetworkFailure and UnexpectedError just
        // hide the progress, and exhaustive makes a new result type fail to compile here.
        when (val result = cryptoRegenerateApiRepo.regenerate()) {
            is RegenerateResult.Success -> handleCryptoRegenerateResultSuccess(
                result,
                jwtToken,
                password,
                coroutineScope
            )
            RegenerateResult.ServerError -> callback.hideProgress()
            is RegenerateResult.NetworkFailure -> callback.hideProgress()
            is RegenerateResult.BadRequest -> callback.showErrorMessage(result.message)
            RegenerateResult.Unauthenticated -> callback.showAccessError()
            RegenerateResult.UnexpectedError -> callback.hideProgress()
        }.exhaustive
    }

    // Stops quietly, hiding progress, if no API key is stored, since there are then no salts to
    // replace.
    private suspend fun handleCryptoRegenerateResultSuccess(
        result: RegenerateResult.Success,
        jwtToken: String,
        password: String,
        coroutineScope: CoroutineScope
    ) {
        val apiKey = currentApiKeyRepo.getApiKey()
        if (apiKey == null) {
            callback.hideProgress()
            return
        }
        // Kept so that applyPendingKeys can restore them if the recovery request fails
        savedBase64Salt = apiKey.getBase64Salt()
        savedBase64HmacSalt = apiKey.getBase64HMacSalt()
        savedEncryptionKey = encryptionHelper.getKeyStore().getEncryptionKey()
        savedHmacKey = encryptionHelper.getKeyStore().getHmacKey()
        // The new salts are set only on the in-memory key; it is persisted later, once key
        // generation has succeeded.
        apiKey.setBase64Salt(result.salt)
        apiKey.setBase64HmacSalt(result.hmacSalt)
        // Turns generateKeys' listener callbacks into a suspending call. Each listener resumes the
        // same continuation, so generateKeys must invoke only one of them, once; a second resume
        // would throw.
        val migrationResult = suspendCancellableCoroutine<MigrationResult> { continuation ->
            encryptionHelper.generateKeys(
                apiKey,
                password,
                KeyStoredCallback(continuation),
                KeyErrorCallback(continuation)
            )
        }
        when (migrationResult) {
            is MigrationResult.Success -> handleReGenerateEncryptionResultSuccess(
                jwtToken,
                password,
                result,
                apiKey,
                coroutineScope
            )
            is MigrationResult.Failed -> callback.hideProgress()
        }
    }

    // clearSession runs after either branch, and because the success branch suspends through the
    // whole remaining chain, the session lives until migration, sync and UI updates have finished.
    private suspend fun handleEnterPasswordSaltSuccess(
        successState: SaltResultState.Success,
        password: String,
        coroutineScope: CoroutineScope
    ) {
        val salt = successState.salt
        val username = successState.username
        if (srpSessionRepo.initSession(username, password, salt)) {
            handleEnterPasswordInitSessionSuccess(
                password,
                salt,
                coroutineScope
            )
        } else {
            showErrorWithMessage(
                srpSessionRepo.getErrorCode(),
                srpSessionRepo.getErrorMessage()
            )
        }
        srpSessionRepo.clearSession()
    }

    // The verifier is read from the session before any network call. The token request carries a
    // SHA-256 hash of the password, never the plain password.
    private suspend fun handleEnterPasswordInitSessionSuccess(
        password: String,
        salt: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        val verifier = srpSessionRepo.getVerifier()
        val encodedPassword = EncryptionUtil.getSHA256(password)
        when (val stResult = securityTokenApiRepo.getSecurityToken(encodedPassword)) {
            is SecurityTokenResultState.Success -> handleEnterPasswordSecurityTokenSuccess(
                stResult.token,
                verifier,
                salt,
                coroutineScope
            )
            is SecurityTokenResultState.BadRequest -> handleSecurityTokenFailure(stResult)
            is SecurityTokenResultState.Throttled -> {
                handleThrottledRetry(
                    stResult.timeToWait,
                    coroutineScope
                )
            }
            is SecurityTokenResultState.NetworkError -> handleSecurityTokenException(stResult)
            is SecurityTokenResultState.UnAuthenticated -> handleUnauthenticated()
            is SecurityTokenResultState.Failure -> handleGenericError()
            is SecurityTokenResultState.NoConnection -> handleCryptoFailure()
            is SecurityTokenResultState.InvalidPassword -> handleInvalidPassword()
        }.exhaustive
    }

    // Android's Base64.DEFAULT flags wrap long output and add a trailing newline, so the encoded
    // salt sent in the request may contain line breaks.
    private suspend fun handleEnterPasswordSecurityTokenSuccess(
        securityToken: String,
        verifier: String,
        salt: ByteArray,
        coroutineScope: CoroutineScope
    ) {
        val encodedSalt = Base64.encodeToString(salt, Base64.DEFAULT)
        val request = SrpMigrationOldPasswordRequest(securityToken, verifier, encodedSalt)
        when (val result = migrateToNewCryptoWithPasswordRepo.migrateToNewCrypto(request)) {
            is SrpMigrationResult.Success -> postMigrationSequence()
            else -> handleMigrationResult(result, coroutineScope)
        }
    }

    // The API key with the new salts is saved before the request. The request bundles the JWT, the
    // hashed password, the keystore's encrypted personal key set, every local entity and the new
    // salts.
    private suspend fun handleReGenerateEncryptionResultSuccess(
        jwtToken: String,
        password: String,
        regenerateResult: RegenerateResult.Success,
        apiKey: ApiKey,
        coroutineScope: CoroutineScope
    ) {
        currentApiKeyRepo.saveApiKey(apiKey)
        val encodedPassword = EncryptionUtil.getSHA256(password)
        val encryptedPersonalKeySetRequest = EncryptedPersonalKeySetRequest(
            encryptionHelper.getKeyStore().getEncryptedPersonalKeySet()
        )
        val types = buildDataTypes()
        val request = DevicePasswordRecoveryRequest(
            jwtToken, encodedPassword,
            encryptedPersonalKeySetRequest, types,
            regenerateResult.salt, regenerateResult.hmacSalt
        )
        // On success the returned key replaces the stored one and the second phase starts at once.
        // Every other branch first calls applyPendingKeys so the device keeps working with its old
        // salts and keys.
        when (val recoveryResult = devicePasswordRecoveryApiRepo.recoverDevicePassword(request)) {
            is DevicePasswordRecoveryResultState.Success -> {
                // The returned key takes the username of the key stored locally, and its personal
                // key set is cleared before it is saved.
                recoveryResult.apiKey.setUsername(
                    apiKey.getUsername()
                )
                recoveryResult.apiKey.setPersonalKeySet(null)
                currentApiKeyRepo.saveApiKey(recoveryResult.apiKey)
                updateUpdatedAtForLocalEntities(recoveryResult.apiKey.terminalObjects)
                startEnterPasswordMigration(password, coroutineScope)
            }
            is DevicePasswordRecoveryResultState.NetworkError -> {
                applyPendingKeys()
                callback.hideProgress()
            }
            is DevicePasswordRecoveryResultState.ThrottledError -> {
                applyPendingKeys()
                timerRepo.cancel()
                timerRepo.startTimer(
                    coroutineScope,
                    System.currentTimeMillis() / 1000L + recoveryResult.timeToWait,
                    this
                )
                val message = formatThrottleMessage(recoveryResult.timeToWait)
                callback.showThrottleMessage(message)
                callback.showStatusMessage(message)
            }
            is DevicePasswordRecoveryResultState.BadRequest -> {
                applyPendingKeys()
                callback.showErrorMessage(recoveryResult.message)
            }
            DevicePasswordRecoveryResultState.ServerError -> {
                applyPendingKeys()
                callback.hideProgress()
            }
            DevicePasswordRecoveryResultState.Unauthenticated -> {
                applyPendingKeys()
                callback.showAccessError()
            }
            is DevicePasswordRecoveryResultState.Failed -> {
                applyPendingKeys()
                callback.showErrorMessage(recoveryResult.message)
            }
            is DevicePasswordRecoveryResultState.InvalidRequest -> {
                applyPendingKeys()
                callback.showValidationError()
            }
            is DevicePasswordRecoveryResultState.Locked -> {
                applyPendingKeys()
                callback.showRetryPrompt()
            }
        }.exhaustive
    }

    // A null data value leaves local timestamps unchanged.
    private suspend fun updateUpdatedAtForLocalEntities(data: BulkModelFullData?) {
        data?.let {
            changeUpdatedAtRepo.updateUpdatedAt(it)
        }
    }

    // Order of steps: prune the team's cached notifications, invalidate the sync database (told
    // whether the user is a team member), clear remote history, then wait for the full sync.
    private suspend fun postMigrationSequence() {
        removeCurrentTeamItems()
        invalidateSyncDBRepo.invalidateSyncDb(
            teamInfoRepo.isTeamMember()
        )
        clearRemoteHistoryRepo.clearRemoteHistory()
        startFinalSync()
    }

    // Restores only when an API key exists and all four snapshots are present; otherwise it
    // returns without changing anything. Clearing the snapshots afterwards makes a repeated call a
    // no-op.
    private fun applyPendingKeys() {
        val apiKey = currentApiKeyRepo.getApiKey() ?: return
        val salt = savedBase64Salt ?: return
        val hmac = savedBase64HmacSalt ?: return
        val encKey = savedEncryptionKey ?: return
        val hmacKey = savedHmacKey ?: return
        apiKey.setBase64Salt(salt)
        apiKey.setBase64HmacSalt(hmac)
        currentApiKeyRepo.saveApiKey(apiKey)
        encryptionHelper.getKeyStore().setEncryptionKey(encKey)
        encryptionHelper.getKeyStore().setHmacKey(hmacKey)
        savedBase64Salt = null
        savedBase64HmacSalt = null
        savedEncryptionKey = null
        savedHmacKey = null
    }

    // Only Success starts the history sync and reports success; Skipped is treated as a lost
    // session. The failure branches log through the static ExceptionLogger rather than the
    // injected exceptionLogger instance.
    private suspend fun startFinalSync() {
        when (syncServiceWatchRepository.awaitFullSync()) {
            is FullSyncResult.Success -> {
                initiateHistorySyncRepo.initiateHistorySync()
                callback.showMigrationSuccess()
            }
            is FullSyncResult.Skipped -> {
                callback.onUnauthorized()
                callback.showAccessError()
            }
            is FullSyncResult.ServerError -> {
                ExceptionLogger.logException(FullSyncFailedException())
                callback.hideLoading()
                callback.hideProgress()
            }
            is FullSyncResult.NetworkError -> {
                ExceptionLogger.logException(FullSyncFailedException())
                callback.hideLoading()
                callback.hideProgress()
            }
            is FullSyncResult.Cancelled -> {
                ExceptionLogger.logException(FullSyncFailedException())
                callback.hideLoading()
                callback.hideProgress()
            }
        }.exhaustive
    }

    private fun handleGenericError() {
        callback.hideLoading()
        callback.hideProgress()
        exceptionLogger.logException(GenericErrorException())
    }


    // Called when the throttle countdown reaches its deadline; the flow is closed, not retried.
    override fun onCountdownFinished() {
        callback.showDone()
        callback.finishFlow()
    }

    // Refreshes both the throttle and the status text with the remaining time on each tick.
    override fun onCountdownTick(secondsLeft: Int) {
        val message = formatThrottleMessage(secondsLeft)
        callback.showThrottleMessage(message)
        callback.showStatusMessage(message)
    }

    // Must be called before the second phase reaches postMigrationSequence, or the notification
    // cache is filtered with teamId 0.
    fun setTeamId(teamId: Int) {
        this.teamId = teamId
    }

    // Entry point of the second phase; it is also called directly by the first phase after a
    // successful recovery.
    suspend fun startEnterPasswordMigration(password: String, coroutineScope: CoroutineScope) {
        timerRepo.cancel()
        callback.showSyncProgress()
        when (val state = srpSaltApiRepo.getSalt()) {
            is SaltResultState.Success -> handleEnterPasswordSaltSuccess(
                state,
                password,
                coroutineScope
            )
            else -> handleSaltResult(state)
        }
    }

    // Resumes the suspended key generation with Success once the new keys are stored.
    private class KeyStoredCallback(
        private val continuation: CancellableContinuation<MigrationResult>
    ) : KeyStoredListener {
        override fun onKeyStored() {
            continuation.resume(MigrationResult.Success)
        }
    }

    // Resumes the suspended key generation with Failed, carrying the error message.
    private class KeyErrorCallback(
        private val continuation: CancellableContinuation<MigrationResult>
    ) : CryptoSettings.EncryptionKeyCallback {
        override fun onKeyError(message: String) {
            continuation.resume(MigrationResult.Failed(message))
        }
    }
}
