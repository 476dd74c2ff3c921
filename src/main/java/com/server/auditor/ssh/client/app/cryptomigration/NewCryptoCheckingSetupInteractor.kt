/*
 * Runs a suspend chain that prepares an account for the v5 encryption schema and reports the
 * outcome through a Callback. runChecking stops at once if the stored schema is already v5.
 * Otherwise it fetches and stores the personal key set, waits for a full sync, checks the schema
 * again, and waits for history sync. It then checks stale devices and, for team owners, stale
 * members. Each step starts the next only on success, so the steps always run in this order, and
 * every branch except the empty ones ends with one Callback method, logging a specific error type
 * first for unexpected failures.
 */
package com.server.auditor.ssh.client.app.cryptomigration

import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.app.t.CheckingSetupRepository
import com.server.auditor.ssh.client.crypto.storage.PasswordStorage
import com.server.auditor.ssh.client.errors.AlreadyMigratedError
import com.server.auditor.ssh.client.errors.DevicesCheckError
import com.server.auditor.ssh.client.errors.HistoryLoadError
import com.server.auditor.ssh.client.errors.HistoryLoadFailedError
import com.server.auditor.ssh.client.errors.SyncFailedError
import com.server.auditor.ssh.client.errors.TeamOwnerCheckError
import com.server.auditor.ssh.client.precrypto.AccountCryptoRepository
import com.server.auditor.ssh.client.precrypto.AccountCryptoRepository.FetchKeySetResult
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoHistorySync
import com.server.auditor.ssh.client.precrypto.repository.CryptoRecoveryRepository
import com.server.auditor.ssh.client.precrypto.sensitive.SensitiveDataRepository
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.utils.exhaustive

/**
 * Holds no mutable state of its own; every decision comes from the injected repositories, so
 * calling runChecking again repeats the whole chain from the key fetch onward.
 */
internal class NewCryptoCheckingSetupInteractor(
    private val callback: Callback,
    private val checkingSetupRepo: CheckingSetupRepository,
    private val isTeamOwnerRepo: SensitiveDataRepository,
    private val encryptionSchemaVersionRepository: CryptoRecoveryRepository,
    private val syncServiceWatcherRepository: BeforeNewCryptoFullSync,
    private val loadHistoryWatchRepository: BeforeNewCryptoHistorySync,
    private val fetchKeySetApiRepository: AccountCryptoRepository,
    private val personalEncryptionKeySetStoreRepository: PasswordStorage,
) {

    /**
     * Exact string comparison: any schema value other than "v5" counts as not yet migrated and
     * lets the chain continue.
     */
    private fun isSchemaV5() = encryptionSchemaVersionRepository.getSchemaVersion() == "v5"

    /**
     * Receives the single outcome of a run; showLoadError and showNoPersonalKeySet are reached
     * from several different steps, so the call alone does not tell which step ended the chain.
     */
    internal interface Callback {

        fun showStaleDevicesAndMembers(staleDevices: List<StaleDeviceObject>, staleMembers: List<StaleMemberObject>)

        fun showStaleDevices(staleDevices: List<StaleDeviceObject>)

        fun showCheckError()

        fun showLoadError()

        fun onAlreadyMigrated()

        fun showNoPersonalKeySet()
    }

    /**
     * Reached after a successful full sync, this reads the schema version again rather than
     * reusing the earlier answer; unlike runChecking, it reports v5 without logging
     * AlreadyMigratedError.
     */
    internal suspend fun checkAlreadyMigrated() =
        if (isSchemaV5()) callback.onAlreadyMigrated()
        else startLoadingHistory()

    private suspend fun fetchPersonalKeySet() {
        when (val result = fetchKeySetApiRepository.fetchKeySet()) {
            is FetchKeySetResult.Success -> {
                val encryptedPersonalKey = result.keySet.encryptedPersonalKey
                // The full sync starts only if the encrypted personal key was stored; a false
                // result ends the chain with a load error, and nothing further runs.
                if (personalEncryptionKeySetStoreRepository.storePersonalKey(encryptedPersonalKey))
                    startFullSync()
                else
                    callback.showLoadError()
            }
            FetchKeySetResult.NoPersonalKeySet -> {
                callback.showNoPersonalKeySet()
            }
            FetchKeySetResult.Error -> callback.showLoadError()
        }.exhaustive
    }

    /**
     * Called from checkingOfDevices for team owners, with the stale devices found there, so both
     * lists reach the callback in one call.
     */
    internal suspend fun checkingForTeamOwner(staleDevices: List<StaleDeviceObject>) {
        when (val result = checkingSetupRepo.checkStaleMembers()) {
            is CheckingSetupRepository.CheckingSetupResult.StaleMembers -> {
                callback.showStaleDevicesAndMembers(staleDevices, result.response.objects)
            }
            is CheckingSetupRepository.CheckingSetupResult.Failure -> {
                ExceptionLogger.logException(result.error)
                callback.showLoadError()
            }
            is CheckingSetupRepository.CheckingSetupResult.NoPersonalKeySet -> {
                callback.showNoPersonalKeySet()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckError -> {
                // CheckError carries no exception, so a TeamOwnerCheckError is built only for
                // logging, while Failure logs the repository's own error.
                ExceptionLogger.logException(TeamOwnerCheckError())
                callback.showCheckError()
            }
            is CheckingSetupRepository.CheckingSetupResult.StaleDevices -> {
                /* unreachable case here */
            }
        }
    }

    internal suspend fun checkingOfDevices(isTeamOwner: Boolean) {
        when (val result = checkingSetupRepo.checkStaleDevices()) {
            is CheckingSetupRepository.CheckingSetupResult.StaleDevices -> {
                // Example: a team owner with stale devices goes on to the member check and is
                // shown both lists; a non-owner is shown only the devices, and checkStaleMembers
                // is never called.
                if (isTeamOwner) {
                    checkingForTeamOwner(result.response.objects)
                } else {
                    callback.showStaleDevices(result.response.objects)
                }
            }
            is CheckingSetupRepository.CheckingSetupResult.Failure -> {
                ExceptionLogger.logException(result.error)
                callback.showLoadError()
            }
            is CheckingSetupRepository.CheckingSetupResult.NoPersonalKeySet -> {
                callback.showNoPersonalKeySet()
            }
            is CheckingSetupRepository.CheckingSetupResult.CheckError -> {
                ExceptionLogger.logException(DevicesCheckError())
                callback.showCheckError()
            }
            is CheckingSetupRepository.CheckingSetupResult.StaleMembers -> {
                /* unreachable case here */
            }
        }
    }

    /**
     * Entry point. AlreadyMigratedError is logged only on this path, before any network work,
     * which separates a run that starts already migrated from the post-sync v5 result in
     * checkAlreadyMigrated.
     */
    suspend fun runChecking() = if (isSchemaV5()) {
        ExceptionLogger.logException(AlreadyMigratedError())
        callback.onAlreadyMigrated()
    } else fetchPersonalKeySet()

    internal suspend fun startFullSync() {
        // Skipped, Cancelled and ServerError are handled alike as a failed sync; only Success
        // continues, to the second schema check.
        when (syncServiceWatcherRepository.awaitFullSync()) {
            is BeforeNewCryptoFullSync.FullSyncResult.Skipped,
            is BeforeNewCryptoFullSync.FullSyncResult.Cancelled,
            is BeforeNewCryptoFullSync.FullSyncResult.ServerError -> {
                ExceptionLogger.logException(SyncFailedError())
                callback.showLoadError()
            }
            is BeforeNewCryptoFullSync.FullSyncResult.NetworkError -> {
                // A network failure here goes to showNoPersonalKeySet, the same callback used when
                // the account has no key set.
                callback.showNoPersonalKeySet()
            }
            is BeforeNewCryptoFullSync.FullSyncResult.Success -> {
                checkAlreadyMigrated()
            }
        }.exhaustive
    }

    internal suspend fun startLoadingHistory() {
        when (loadHistoryWatchRepository.awaitHistorySync()) {
            is BeforeNewCryptoHistorySync.HistorySyncResult.Cancelled -> {
                ExceptionLogger.logException(HistoryLoadError())
                callback.showLoadError()
            }
            is BeforeNewCryptoHistorySync.HistorySyncResult.ServerError -> {
                ExceptionLogger.logException(HistoryLoadFailedError())
                callback.showLoadError()
            }
            is BeforeNewCryptoHistorySync.HistorySyncResult.NetworkError -> {
                callback.showNoPersonalKeySet()
            }
            is BeforeNewCryptoHistorySync.HistorySyncResult.Success -> {
                // Team ownership is read only after history sync succeeds; it decides whether
                // stale members are checked after the devices.
                val isTeamOwner = isTeamOwnerRepo.isTeamOwner()
                checkingOfDevices(isTeamOwner)
            }
        }.exhaustive
    }
}
