/*
 * Serves the profile screen a LiveData of the account state and keeps it current from the sync
 * service. Each read of userAccountLiveData makes a fresh LiveData that starts at Loading and
 * remembers it as the one to update. It then reads the stored account on the background executor,
 * posts it, and starts the profile and bulk sync when an API key is stored. The service's answers
 * come through onServiceCallback, which rewrites the latest LiveData and passes every answer on to
 * the callback. The registration with the sync helper lasts from construction until dispose.
 */
package com.server.auditor.ssh.client.app.cryptomigration

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.migration.ApiKeyStore
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.Loading
import com.server.auditor.ssh.client.models.NoAccount
import com.server.auditor.ssh.client.models.UserAccountState
import com.server.auditor.ssh.client.models.UserDataLoaded
import com.server.auditor.ssh.client.models.UserDataUpdated
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver

/**
 * The stored account (its API key's user name, the name the login gave) as the profile shows it.
 * Each read starts the account's sync; the sync service's answers update the state and all of them
 * go on to the callback.
 */
class UserAccountRepository(
    private val sensitiveKeyValueRepository: SensitiveKeyValueRepository,
    private val keyValueStorage: KeyValueStorage,
    private val callback: UserAccountRepositoryOwner.Callback
) : UserAccountRepositoryOwner, SyncCallbackResultReceiver {
    private val syncServiceHelper = SAFactory.getInstance().syncServiceHelper
    private val executor = ServiceLocator2.getBackgroundDispatcher().executor
    /**
     * Only the LiveData from the latest read gets the service's updates; earlier ones keep their
     * last value.
     */
    private var liveData = MutableLiveData<UserAccountState>()
    /** False after the server refused the account's API key. */
    private var isAuthorized = true

    init {
        syncServiceHelper.addListener(this)
    }

    /** Loading until the stored account is read off the main thread. */
    override val userAccountLiveData: LiveData<UserAccountState>
        get() = MutableLiveData<UserAccountState>(Loading).also { state ->
            liveData = state
            // Captured at read time, so the background task uses the value as it was when the read
            // began.
            val authorized = isAuthorized
            executor.execute {
                state.postValue(read { email, first, last, avatar -> UserDataLoaded(authorized, email, first, last, avatar) })
                if (ApiKeyStore.readApiKey(keyValueStorage) != null) {
                    SAFactory.getInstance().syncManager.startProfileAndBulkSync()
                }
            }
        }

    override fun dispose() {
        syncServiceHelper.removeListener(this)
    }

    override fun onServiceCallback(resultCode: Int, resultData: Bundle?) {
        // A null bundle becomes an empty one, so no action matches, yet the callback still gets a
        // non-null bundle.
        val data = resultData ?: Bundle()
        when (data.getString("bundle_action")) {
            "action_logout" -> liveData.value = NoAccount
            "action_full_sync" -> {
                // Only 401 marks the account unauthorized; any other full-sync code sets it back
                // to true.
                isAuthorized = resultCode != 401
                val state = liveData
                val authorized = isAuthorized
                executor.execute {
                    // -1: signed out meanwhile, so the read finds no account.
                    state.postValue(when (resultCode) {
                        // With -100 the account data is kept and the network-error message is
                        // added. Any code not listed replaces the data with an error that names
                        // the code.
                        200, 401, -1, -100 -> read { email, first, last, avatar ->
                            val message = if (resultCode == -100) string(R.string.profile_sync_network_error) else ""
                            UserDataUpdated(authorized, email, first, last, avatar, message)
                        }
                        else -> ErrorState(string(R.string.profile_sync_error, resultCode))
                    })
                }
            }
        }
        callback.onServiceCallback(resultCode, data)
    }

    private fun read(state: (String, String, String, String) -> UserAccountState): UserAccountState {
        val email = ApiKeyStore.readApiKey(keyValueStorage)?.username ?: return NoAccount
        val fullName = sensitiveKeyValueRepository.getString("account_full_name", "")
        // "Ada Lovelace King" gives first "Ada", last "Lovelace King" and initials "AL". "Ada"
        // gives last "" and initials "A". An empty name falls back to the e-mail's first letter,
        // uppercased.
        val first = fullName.substringBefore(' ')
        val last = fullName.substringAfter(' ', "")
        return state(email, first, last, "${first.take(1)}${last.take(1)}".ifEmpty { email.take(1) }.uppercase())
    }

    private fun string(id: Int, vararg args: Any) = TermiusApplication.getTermiusAppContext().getString(id, *args)
}
