/*
 * Runs the team-trial downgrade for the signed-in user and reports the outcome to a contract view.
 * onCreate and onRetryClicked both start the same coroutine. It shows progress, fetches the user's
 * shared data, converts it into a deactivate request and posts it. The account fields from the
 * response are then saved to local storage and preferences. The coroutine work runs on the
 * background dispatcher, while view callbacks are made from viewModelScope's dispatcher. Socket
 * timeouts become a connection error, and every other throwable is routed through
 * checkIfNotLoggedIn to pick the connection error or unknown error screen.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.ApiService
import com.server.auditor.ssh.client.crypto.CryptoSettings
import com.server.auditor.ssh.client.crypto.LocalCryptoService
import com.server.auditor.ssh.client.crypto.PasswordChangeUseCase
import com.server.auditor.ssh.client.crypto.bulk.BulkConverter
import com.server.auditor.ssh.client.crypto.bulk.TelnetBulkConverter
import com.server.auditor.ssh.client.fragments.hostngroups.AccountUpdateNotifier
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTerminalObjects
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.checkIfNotLoggedIn
import java.net.SocketTimeoutException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Holds no downgrade state of its own apart from the main view, so each retry rebuilds the request
 * from freshly fetched data.
 */
class DowngradeToPersonalViewModel : ViewModel(), DowngradeToPersonalContract {

    /**
     * Set in onCreate. onProgressClosed, onErrorClosed or onRetryClicked called before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: DowngradeToPersonalContract.MainView

    /**
     * The view must be stored before launching, because onRetryClicked and the close callbacks
     * later read mainView.
     */
    override fun onCreate(view: DowngradeToPersonalContract.MainView) {
        mainView = view
        viewModelScope.launch { startDowngrade(view) }
    }

    /**
     * The child screen setters only ask the given view to set itself up, and take no state from
     * the view model.
     */
    fun notifyProgressView(view: DowngradeToPersonalContract.ProgressView) {
        view.initView()
    }

    fun notifyConnectionErrorView(view: DowngradeToPersonalContract.ConnectionErrorView) {
        view.initView()
    }

    fun notifyUnknownErrorView(view: DowngradeToPersonalContract.UnknownErrorView) {
        view.initView()
    }

    override fun onProgressClosed() {
        mainView.close()
    }

    override fun onErrorClosed() {
        mainView.close()
    }

    /**
     * Starts a fresh downgrade on the view saved by onCreate; a retry already in flight is not
     * cancelled, so two taps can run two requests.
     */
    override fun onRetryClicked() {
        viewModelScope.launch { startDowngrade(mainView) }
    }

    /**
     * showProgress is called before switching threads, and onDowngradeFinished only runs if
     * fetching, converting and posting all completed without throwing.
     */
    private suspend fun startDowngrade(view: DowngradeToPersonalContract.MainView) {
        try {
            view.showProgress()
            // Network calls, conversion and preference writes all happen inside this block, off
            // the caller's dispatcher.
            withContext(ServiceLocator2.getBackgroundDispatcher()) {
                val bulkModelFullData = fetchUserSharedData()
                // The telnet flag chooses both the converter class and whether telnet configs are
                // filled into the request.
                val requestBody = if (TermiusStorage.getInstance().isTelnetEnabled) {
                    bulkModelFullData.toRequestBodyWithTelnet()
                } else {
                    bulkModelFullData.toRequestBodyWithoutTelnet()
                }
                deactivateTeamTrial(requestBody)
            }
            view.onDowngradeFinished()
        } catch (e: SocketTimeoutException) {
            Timber.d(e)
            view.showConnectionError()
        } catch (e: Throwable) {
            Timber.d(e)
            // The callback's boolean decides the screen: true shows the unknown error and false
            // shows the connection error.
            checkIfNotLoggedIn {
                if (it) {
                    view.showUnknownError()
                } else {
                    view.showConnectionError()
                }
            }
        }
    }

    /**
     * Converts each fetched collection with BulkConverter, built from two PasswordChangeUseCase
     * instances: one backed by LocalCryptoService and one by ApiService.
     */
    private fun BulkModelFullData.toRequestBodyWithoutTelnet(): DeactivateTeamRequestBody {
        val isLocalEncryptionEnabled = TermiusStorage.getInstance().isSshEnabled
        val isLocalExportEncryptionEnabled = TermiusStorage.getInstance().isTelnetEnabled
        val passwordChangeUseCase =
            PasswordChangeUseCase(LocalCryptoService(CryptoSettings()), isLocalEncryptionEnabled)
        val exportPasswordChangeUseCase =
            PasswordChangeUseCase(ApiService(CryptoSettings()), isLocalExportEncryptionEnabled)
        // The converter is built once per request and reused for every item in every collection.
        val converter = BulkConverter(passwordChangeUseCase, exportPasswordChangeUseCase)
        val groupBulks = groups.map { converter.toGroupBulk(it) }
        val hostBulks = hosts.map { converter.toHostBulk(it) }
        val sshConfigBulks = sshConfigs.map { converter.toSshConfigBulk(it) }
        val snippetBulks = snippets.map { converter.toSnippetBulk(it) }
        val proxyBulks = proxies.map { converter.toProxyBulk(it) }
        val sshIdentityBulks = sshIdentities.map { converter.toIdentityBulk(it) }
        val tagBulks = tags.map { converter.toTagBulk(it) }
        // DeactivateTeamTerminalObjects takes its lists by position, so this order must match its
        // constructor. The emptyList slots are types this request never sends, and the third slot
        // stays empty here because telnet configs are skipped.
        return DeactivateTeamRequestBody(
            DeactivateTeamTerminalObjects(
                groupBulks,
                sshConfigBulks,
                emptyList(),
                hostBulks,
                sshIdentityBulks,
                emptyList(),
                tagBulks,
                emptyList(),
                emptyList(),
                proxyBulks,
                snippetBulks,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
            )
        )
    }

    /**
     * Same as the non-telnet builder, except that it uses TelnetBulkConverter and also converts
     * telnetConfigs.
     */
    private fun BulkModelFullData.toRequestBodyWithTelnet(): DeactivateTeamRequestBody {
        val isLocalEncryptionEnabled = TermiusStorage.getInstance().isSshEnabled
        val isLocalExportEncryptionEnabled = TermiusStorage.getInstance().isTelnetEnabled
        val passwordChangeUseCase =
            PasswordChangeUseCase(LocalCryptoService(CryptoSettings()), isLocalEncryptionEnabled)
        val exportPasswordChangeUseCase =
            PasswordChangeUseCase(ApiService(CryptoSettings()), isLocalExportEncryptionEnabled)
        val converter = TelnetBulkConverter(passwordChangeUseCase, exportPasswordChangeUseCase)
        val groupBulks = groups.map { converter.toGroupBulk(it) }
        val hostBulks = hosts.map { converter.toHostBulk(it) }
        val sshConfigBulks = sshConfigs.map { converter.toSshConfigBulk(it) }
        // Fills the third constructor slot, the one left empty in the non-telnet request.
        val telnetConfigsBulk = telnetConfigs.map { converter.toTelnetConfigBulk(it) }
        val snippetBulks = snippets.map { converter.toSnippetBulk(it) }
        val proxyBulks = proxies.map { converter.toProxyBulk(it) }
        val sshIdentityBulks = sshIdentities.map { converter.toIdentityBulk(it) }
        val tagBulks = tags.map { converter.toTagBulk(it) }
        return DeactivateTeamRequestBody(
            DeactivateTeamTerminalObjects(
                groupBulks,
                sshConfigBulks,
                telnetConfigsBulk,
                hostBulks,
                sshIdentityBulks,
                emptyList(),
                tagBulks,
                emptyList(),
                emptyList(),
                proxyBulks,
                snippetBulks,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
            )
        )
    }

    /**
     * Fails with IllegalStateException when the stored apiKey or its key is null, so no request is
     * made without credentials.
     */
    private suspend fun fetchUserSharedData(): BulkModelFullData {
        val apiKey = TermiusStorage.getInstance().apiKey
        apiKey?.key ?: error("Apikey is incorrect")
        return RetrofitHelper.getAuthSyncRestInterface(apiKey).requestUserSharedDataForDeactivate()
    }

    /**
     * Posts the converted data and then copies the returned account and team fields into
     * TermiusStorage and shared preferences.
     */
    private suspend fun deactivateTeamTrial(requestBody: DeactivateTeamRequestBody) {
        // With a missing key this returns without posting or saving anything, and startDowngrade
        // still calls onDowngradeFinished.
        val apiKey =
            TermiusStorage.getInstance().apiKey.takeIf { it != null && it.key != null }
                ?: return
        // Uses the Retrofit interface variant whose name says it does not serialize nulls for this
        // post.
        val authSyncRestInterface = RetrofitHelper.getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey)
        val bulkAccountResponse: BulkAccountResponse =
            authSyncRestInterface.postDeactivateTeamTrial(requestBody)
        val termiusStorage = TermiusStorage.getInstance()
        // All preference changes go through this one editor and are only written by apply, after
        // every branch has run.
        val settingsEditor = termiusStorage.preferences.edit()

        // With no account in the response, nothing is stored, though the editor is still applied
        // and the update notifier still runs.
        bulkAccountResponse.account?.let { accountResponse ->
            TermiusStorage.getInstance().planType = accountResponse.planType
            settingsEditor.putString("key_account_now", accountResponse.now)
            settingsEditor.putString("key_account_user_type", accountResponse.userType)

            // A missing current period clears both period keys, so stale trial dates do not stay
            // behind.
            accountResponse.currentPeriod?.let { period ->
                settingsEditor.putString("key_user_account_period_from", period.from)
                settingsEditor.putString("key_user_account_period_until", period.until)
            } ?: run {
                settingsEditor.remove("key_user_account_period_from")
                settingsEditor.remove("key_user_account_period_until")
            }

            val authorizedFeatures = accountResponse.authorizedFeatures
            // When the features object exists but its promo flag is null, the old stored value is
            // kept rather than removed.
            if (authorizedFeatures != null) {
                authorizedFeatures.showCreateTeamPromotions?.let {
                    settingsEditor.putBoolean(
                        "authorized_feature_show_create_team_promo",
                        it
                    )
                }
            } else {
                settingsEditor.remove("authorized_feature_show_create_team_promo")
            }

            // expired_screen_type is removed when null, so a previous expired screen choice does
            // not carry over.
            accountResponse.expiredScreenType?.let {
                settingsEditor.putString("expired_screen_type", it)
            } ?: run { settingsEditor.remove("expired_screen_type") }

            // With a team, its name and owner bytes go to keyValueStorage and the team id goes to
            // analytics. Without one, those entries, two further team entries and the owner flag
            // are cleared.
            bulkAccountResponse.team?.let {
                TermiusStorage.getInstance().keyValueStorage.putBytes(
                    "7465616D5F696E666F5F6E616D65",
                    it.name.toByteArray()
                )
                TermiusStorage.getInstance().keyValueStorage.putBytes(
                    "7465616D5F696E666F5F6F776E6572",
                    it.owner.toByteArray()
                )
                settingsEditor.putBoolean("key_is_team_owner", it.isOwner)
                AnalyticsTracker.getInstance().registerGroupInfo(it.id)
            } ?: run {
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
                TermiusStorage.getInstance().keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
                TermiusStorage.getInstance().keyValueStorage.remove(
                    "7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                TermiusStorage.getInstance().keyValueStorage.remove(
                    "7465616D5F6F776E65725F7075626C69635F6B6579")
                settingsEditor.remove("key_is_team_owner")
                AnalyticsTracker.getInstance().registerNoGroupInfo()
            }

            // isProMode is set directly on TermiusStorage, not through the editor, so it takes
            // effect before apply.
            TermiusStorage.getInstance().isProMode = accountResponse.proMode
        }

        settingsEditor.apply()

        // Runs after apply so listeners see the new preference values, even though apply finishes
        // writing to disk asynchronously.
        AccountUpdateNotifier().notifyAccountUpdated()
    }
}
