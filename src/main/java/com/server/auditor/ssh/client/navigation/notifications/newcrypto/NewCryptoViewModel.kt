/*
 * Drives a multi-screen flow that moves an account to new encryption: a welcome screen, a setup
 * check, a list of stale devices and members, entry of the current password, or a forgot-password
 * path that sends a code and takes a new password. The view model is the presenter for every
 * screen and the callback target of four interactors it builds in init. User events arrive through
 * the presenter methods, work runs in viewModelScope coroutines, and results come back through
 * listener methods that update whichever screen is attached. Navigation goes through a
 * ViewStateMachine that takes the main view, so that view must be attached first. Form input lives
 * in one PasswordFormState shared by the password and new-password screens, and a few flags record
 * the current screen and whether an attempt is running, for back handling and error routing.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.TextUtils
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.cryptomigration.ForgotPasswordInteractor
import com.server.auditor.ssh.client.app.cryptomigration.NewCryptoCheckingSetupInteractor
import com.server.auditor.ssh.client.app.cryptomigration.NewCryptoMigrationInteractor
import com.server.auditor.ssh.client.app.cryptomigration.PasswordCheckInteractor
import com.server.auditor.ssh.client.app.t.ApiKeyRepository
import com.server.auditor.ssh.client.app.t.CheckingSetupRepository
import com.server.auditor.ssh.client.app.t.CoroutineContextProvider
import com.server.auditor.ssh.client.app.t.CryptoMigrationRepository
import com.server.auditor.ssh.client.app.t.LocalSettings
import com.server.auditor.ssh.client.app.t.NetworkRepository
import com.server.auditor.ssh.client.app.t.SecureKeysRepository
import com.server.auditor.ssh.client.crypto.CryptoSettings
import com.server.auditor.ssh.client.crypto.storage.PasswordStorage
import com.server.auditor.ssh.client.precrypto.AccountCryptoRepository
import com.server.auditor.ssh.client.precrypto.AccountSyncRepository
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoFullSync
import com.server.auditor.ssh.client.precrypto.BeforeNewCryptoHistorySync
import com.server.auditor.ssh.client.precrypto.InitiateHistorySyncRepository
import com.server.auditor.ssh.client.precrypto.PasswordFlowAnalytics
import com.server.auditor.ssh.client.precrypto.repository.CryptoRecoveryRepository
import com.server.auditor.ssh.client.precrypto.sensitive.SensitiveDataRepository
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each screen reference is nullable and reached with safe calls, so an interactor callback that
 * arrives while its screen is not attached does nothing.
 */
class NewCryptoViewModel : ViewModel(),
    ForgotPasswordPresenter,
    PasswordCheckInteractor.PasswordCheckListener,
    ForgotPasswordInteractor.ForgotPasswordListener,
    NewCryptoMigrationInteractor.MigrationView,
    NewCryptoCheckingSetupInteractor.Callback {

    /**
     * Set by onMainViewAttached. As a lateinit, any navigation call made before that first attach
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mainView: ForgotPasswordPresenter.MainView
    /**
     * There is one reference per screen, and it is null while that screen is not attached.
     * resetViews clears only devicesView, migrationView and newPasswordView, so the setup, code,
     * recovery and stale-objects references keep their last screen until another attach of the
     * same kind replaces them.
     */
    private var setupView: ForgotPasswordPresenter.SetupView? = null
    private var devicesView: ForgotPasswordPresenter.DevicesView? = null
    private var codeView: ForgotPasswordPresenter.CodeView? = null
    private var recoveryView: ForgotPasswordPresenter.RecoveryView? = null
    private var staleObjectsView: ForgotPasswordPresenter.StaleObjectsView? = null
    private var migrationView: ForgotPasswordPresenter.MigrationView? = null
    private var newPasswordView: ForgotPasswordPresenter.ForgotPasswordView? = null

    /**
     * Holds the screen state for navigation; every transition passes mainView, so these calls need
     * the main view attached.
     */
    private val stateMachine = ViewStateMachine()
    /**
     * Password, code and checkbox state shared by the current-password and new-password screens.
     * The forms are refilled from it on attach, and the continue actions read it rather than the
     * fields.
     */
    private val formState = PasswordFormState()
    /**
     * Cached by storeAndShowStaleObjects and read when the stale-objects screen attaches, so the
     * lists outlive the navigation between the two.
     */
    private var staleDevices: List<StaleDeviceObject> = emptyList()
    private var staleMembers: List<StaleMemberObject> = emptyList()
    /**
     * True from showSyncProgress or showLoading until a result or error callback ends the attempt;
     * hideProgress and onBackPressed read it.
     */
    private var isMigrating = false
    /**
     * Set by showMigrationSuccess. Nothing in this class clears it, so from then on back presses
     * can lead to the migration-pending screen.
     */
    private var isRetryPending = false
    /**
     * Screen flags set by the attach methods and read only by onBackPressed. After each attach
     * that sets them, at most one of them is true.
     */
    private var isSetupScreen = false
    private var isPasswordScreen = false
    private var isCodeScreen = false
    private val analyticsTracker = PasswordFlowAnalytics(AnalyticsTracker.getInstance())

    /**
     * Built in init with this object as the listener, so their results come back through the
     * callbacks below.
     */
    private val passwordCheckInteractor: PasswordCheckInteractor
    private val forgotPasswordInteractor: ForgotPasswordInteractor
    private val migrationInteractor: NewCryptoMigrationInteractor
    private val setupInteractor: NewCryptoCheckingSetupInteractor

    /**
     * There is one job per kind of work, and each launcher cancels the previous job first, so a
     * repeated tap restarts the work instead of running it twice. Being in viewModelScope, the
     * jobs are also cancelled when the view model is cleared.
     */
    private var checkingSetupJob: Job? = null
    private var continuePasswordJob: Job? = null
    private var continueNewPasswordJob: Job? = null
    private var hibpCheckJob: Job? = null

    /**
     * Wires each interactor from ServiceLocator2, SAFactory and storage singletons, so those must
     * be ready before the view model is created. Properties declared above this block are already
     * initialised when it runs.
     */
    init {
        passwordCheckInteractor = PasswordCheckInteractor(
            this,
            ServiceLocator2.getBackgroundDispatcher(),
        )
        // Only the forgot-password interactor gets this repository; that interactor receives the
        // requestCode and reportFailure calls below.
        val networkRepository = NetworkRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher(),
            ServiceLocator2.getGson(),
        )
        val coroutineContextProvider = CoroutineContextProvider(
            ServiceLocator2.getIoDispatcher(),
        )
        forgotPasswordInteractor = ForgotPasswordInteractor(
            this,
            networkRepository,
            coroutineContextProvider,
        )
        val localSettings = LocalSettings()
        val securityRepository = ServiceLocator2.getSecurityRepository()
        val apiKeyRepository = ApiKeyRepository(
            TermiusStorage.getInstance().keyValueStorage,
            TermiusStorage.getInstance(),
        )
        val accountRepository = ServiceLocator2.getAccountRepository()
        val changeUpdatedAtRepository = ServiceLocator2.getChangeUpdatedAtRepository()
        val cryptoKeyRepository = ServiceLocator2.getCryptoKeyRepository()
        val cryptoRegenerateApiRepository = ServiceLocator2.getCryptoRegenerateApiRepository()
        val devicePasswordRecoveryApiRepository = ServiceLocator2.getDevicePasswordRecoveryApiRepository()
        val migrateToNewCryptoWithPasswordRepo = ServiceLocator2.getMigrateToNewCryptoWithPasswordRepo()
        // Gets one adapter per stored record kind, all on Dispatchers.IO rather than the locator's
        // dispatchers.
        val cryptoMigrationRepository = CryptoMigrationRepository(
            Dispatchers.IO,
            SAFactory.getInstance().groupDBAdapter,
            SAFactory.getInstance().hostDBAdapter,
            SAFactory.getInstance().sshConfigDBAdapter,
            SAFactory.getInstance().telnetConfigDBAdapter,
            SAFactory.getInstance().identityDBAdapter,
            SAFactory.getInstance().sshKeyDBAdapter,
            SAFactory.getInstance().proxyDBAdapter,
            SAFactory.getInstance().snippetDBAdapter,
            SAFactory.getInstance().portKnockingDBAdapter,
            SAFactory.getInstance().pfRulesDBAdapter,
            SAFactory.getInstance().tagDBAdapter,
            SAFactory.getInstance().knownHostsDBAdapter,
        )
        // The migration and setup interactors each get their own BeforeNewCryptoFullSync over the
        // same sync helper.
        val beforeNewCryptoFullSync = BeforeNewCryptoFullSync(
            SAFactory.getInstance().syncServiceHelper,
        )
        val accountSyncRepository = AccountSyncRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher(),
        )
        val initiateHistorySyncRepository = InitiateHistorySyncRepository(
            SAFactory.getInstance().syncServiceHelper,
        )
        // Also receives the team id on every main-view attach.
        migrationInteractor = NewCryptoMigrationInteractor(
            this,
            localSettings,
            securityRepository,
            apiKeyRepository,
            accountRepository,
            changeUpdatedAtRepository,
            cryptoKeyRepository,
            cryptoRegenerateApiRepository,
            devicePasswordRecoveryApiRepository,
            migrateToNewCryptoWithPasswordRepo,
            cryptoMigrationRepository,
            beforeNewCryptoFullSync,
            accountSyncRepository,
            initiateHistorySyncRepository,
            CoroutineContextProvider(ServiceLocator2.getIoDispatcher()),
            ServiceLocator2.getInAppNotificationsCacheRepository(),
            CryptoSettings(),
            ExceptionLogger,
            SecureKeysRepository(TermiusStorage.getInstance()),
        )
        val checkingSetupRepository = CheckingSetupRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher(),
        )
        val sensitiveDataRepository = SensitiveDataRepository(
            TermiusStorage.getInstance().sensitiveKeyValueRepository,
        )
        val cryptoRecoveryRepository = CryptoRecoveryRepository(
            TermiusStorage.getInstance().sensitiveKeyValueRepository,
        )
        val beforeNewCryptoFullSyncForSetup = BeforeNewCryptoFullSync(
            SAFactory.getInstance().syncServiceHelper,
        )
        val beforeNewCryptoHistorySync = BeforeNewCryptoHistorySync(
            SAFactory.getInstance().syncServiceHelper,
        )
        val accountCryptoRepository = AccountCryptoRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher(),
        )
        // Started only through runCheckingSetup.
        setupInteractor = NewCryptoCheckingSetupInteractor(
            this,
            checkingSetupRepository,
            sensitiveDataRepository,
            cryptoRecoveryRepository,
            beforeNewCryptoFullSyncForSetup,
            beforeNewCryptoHistorySync,
            accountCryptoRepository,
            PasswordStorage(TermiusStorage.getInstance()),
        )
    }

    /**
     * Clears only the three screens that react to migration and stale-device results, so a late
     * callback can't reach a form that has been replaced.
     */
    private fun resetViews() {
        devicesView = null
        migrationView = null
        newPasswordView = null
    }

    /**
     * Called on each main-view attach, and the team id is passed on every time. A view the state
     * machine already holds keeps its screen and form contents; a new one starts at welcome with
     * an empty password and code.
     */
    override fun onMainViewAttached(view: ForgotPasswordPresenter.MainView, teamId: Int) {
        resetViews()
        // Must be assigned before the transition below, which passes mainView.
        mainView = view
        migrationInteractor.setTeamId(teamId)
        if (!stateMachine.hasView(view)) {
            formState.password = ""
            formState.code = ""
            migrationView = null
            newPasswordView = null
            stateMachine.transitionTo(mainView, NewCryptoEvent.ShowWelcomeEvent)
        }
    }

    /**
     * Ends a current-password attempt: it clears isMigrating, removes all progress, and re-enables
     * submit and the field so the user can retry.
     */
    private fun showNetworkError() {
        isMigrating = false
        migrationView?.hideProgress()
        migrationView?.hideStatusMessage()
        migrationView?.hideSyncProgress()
        migrationView?.enableSubmit()
        migrationView?.enablePasswordField()
        migrationView?.showError(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_network_error)
        )
    }

    /**
     * Same reset as showNetworkError, but with the unexpected-error message.
     */
    private fun showUnexpectedError() {
        isMigrating = false
        migrationView?.hideProgress()
        migrationView?.hideStatusMessage()
        migrationView?.hideSyncProgress()
        migrationView?.enableSubmit()
        migrationView?.enablePasswordField()
        migrationView?.showError(
            TermiusApplication.getTermiusAppContext().getString(
                R.string.new_crypto_migration_unexpected_error
            )
        )
    }

    /**
     * Setup load and check failures both end on the home screen.
     */
    override fun showLoadError() {
        showMainScreen()
    }

    // The interactor's failure callbacks reach the form that is attached. hideLoading ends the
    // attempt with the unexpected error; hideProgress, when nothing else has ended it, with the
    // network error.
    override fun hideLoading() {
        if (newPasswordView != null) onMigrationNewPasswordUnexpectedError() else showUnexpectedError()
    }

    override fun hideProgress() {
        // When no attempt is running, the progress hide is ignored. For example, after
        // showPasswordError has cleared isMigrating, a later hideProgress shows no second error.
        if (!isMigrating) return
        if (newPasswordView != null) onMigrationNewPasswordNetworkError() else showNetworkError()
    }

    override fun onUnauthorized() {
        isMigrating = false
    }

    // Without a valid key the flow can't go on, so it leaves for home.
    override fun showAccessError() {
        showMainScreen()
    }

    /**
     * The answer is shown through the password warning view.
     */
    override fun onHowDoWeKnowClick() {
        newPasswordView?.showPasswordWarning(
            TermiusApplication.getTermiusAppContext().getString(R.string.hibp_how_do_we_know_answer)
        )
    }

    /**
     * Ends a new-password attempt: it unlocks back and the inputs, shows the network error, and
     * reports -1 to the forgot-password interactor, as the unexpected-error and message paths also
     * do.
     */
    override fun onMigrationNewPasswordNetworkError() {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        newPasswordView?.showError(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_network_error)
        )
        viewModelScope.launch { forgotPasswordInteractor.reportFailure(-1) }
    }

    override fun showCheckError() {
        showMainScreen()
    }

    override fun showRecoveryScreen() {
        stateMachine.navigateTo(mainView, NewCryptoEvent.ShowRecoveryEvent)
    }

    /**
     * Drops both form references first, so callbacks from the attempt that led here can't touch
     * those forms.
     */
    override fun showMigrationScreen() {
        newPasswordView = null
        migrationView = null
        stateMachine.navigateTo(mainView, NewCryptoEvent.ShowMigrationStartEvent)
    }

    /**
     * Clears all three screen flags, so back from this screen is decided by isMigrating and
     * isRetryPending in onBackPressed.
     */
    override fun onMigrationViewAttached(view: ForgotPasswordPresenter.MigrationView) {
        analyticsTracker.trackEnterPassword()
        resetViews()
        newPasswordView = null
        isSetupScreen = false
        isPasswordScreen = false
        isCodeScreen = false
        migrationView = view
        view.initViews()
        view.clearErrors()
        view.hideProgress()
        view.showPasswordInput()
        // Refills the password from formState, so text typed earlier survives leaving and
        // reattaching.
        view.fillPassword(formState.password)
    }

    override fun onMigrationNewPasswordUnexpectedError() {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        newPasswordView?.showError(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_migration_unexpected_error)
        )
        viewModelScope.launch { forgotPasswordInteractor.reportFailure(-1) }
    }

    /**
     * Works like the other new-password errors, but shows the given text.
     */
    override fun showErrorMessage(details: String) {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        newPasswordView?.showError(details)
        viewModelScope.launch { forgotPasswordInteractor.reportFailure(-1) }
    }

    /**
     * The zxcvbn Strength result is passed straight to the form's meter.
     */
    override fun onPasswordStrengthChanged(strength: Strength) {
        newPasswordView?.updatePasswordStrengthScore(strength)
    }

    /**
     * Starts a current-password attempt. It sets isMigrating, so a later hideProgress can end the
     * attempt with the network error, and it locks submit, the inputs and back.
     */
    override fun showSyncProgress() {
        isMigrating = true
        migrationView?.clearErrors()
        migrationView?.showSyncing()
        migrationView?.disableSubmit()
        migrationView?.disableInputs()
        migrationView?.disableBack()
        migrationView?.showSyncingMessage()
    }

    /**
     * Every edit is stored whichever form is attached, since both forms read formState.password.
     */
    override fun onPasswordEdit(password: String) {
        formState.password = password
        // Submit is enabled only for a non-empty password; deleting the last character, for
        // example, disables it.
        if (migrationView != null) {
            if (password.isEmpty()) {
                migrationView?.disableSubmit()
            } else {
                migrationView?.enableSubmit()
            }
        }
        migrationView?.clearErrors()
        newPasswordView?.hideError()
        // On the new-password form, each edit rechecks the continue button and restarts the
        // password check, cancelling the check started for the previous text.
        if (newPasswordView != null) {
            updateContinueButton()
            hibpCheckJob?.cancel()
            hibpCheckJob = viewModelScope.launch {
                passwordCheckInteractor.checkPassword(password, emptyList())
            }
        }
    }

    /**
     * Reads the stored password, so it relies on onPasswordEdit having run for the current text.
     * The coroutine's own scope is passed to the interactor.
     */
    override fun onContinueWithPassword() {
        continuePasswordJob?.cancel()
        continuePasswordJob = viewModelScope.launch {
            migrationInteractor.startEnterPasswordMigration(formState.password, this)
        }
    }

    /**
     * Clears the stored password and returns to the state kept by restorePassword.
     */
    override fun onPasswordEntryCancelled() {
        formState.password = ""
        migrationView = null
        stateMachine.restorePassword(mainView)
    }

    override fun showDone() {
        migrationView?.clearErrors()
    }

    override fun showNoPersonalKeySet() {
        mainView.showNoPersonalKeySet()
    }

    /**
     * Same reset as showNetworkError, but with the invalid-password message, so the user can edit
     * and resubmit.
     */
    override fun showPasswordError() {
        isMigrating = false
        migrationView?.hideProgress()
        migrationView?.hideStatusMessage()
        migrationView?.hideSyncProgress()
        migrationView?.enableSubmit()
        migrationView?.enablePasswordField()
        migrationView?.showError(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_migration_invalid_password)
        )
    }

    /**
     * Unlocks the new-password form without showing any text and reports 1; showValidationError
     * does the same but reports 0.
     */
    override fun showRetryPrompt() {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        viewModelScope.launch { forgotPasswordInteractor.reportFailure(1) }
    }

    override fun showValidationError() {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        viewModelScope.launch { forgotPasswordInteractor.reportFailure(0) }
    }

    /**
     * Unlike showErrorMessage, this reports no failure.
     */
    override fun showStatusMessage(message: String) {
        isMigrating = false
        newPasswordView?.hideProgress()
        newPasswordView?.enableBackButton()
        newPasswordView?.enableInputFields()
        newPasswordView?.showError(message)
    }

    /**
     * Unlike showPasswordError, this does not re-enable submit or the password field.
     */
    override fun showThrottleMessage(message: String) {
        isMigrating = false
        migrationView?.hideProgress()
        migrationView?.hideStatusMessage()
        migrationView?.hideSyncProgress()
        migrationView?.showError(message)
    }

    override fun onMigrationViewDetached() {
        migrationView = null
    }

    /**
     * Counts as a code screen for back handling, so back restores the default state.
     */
    override fun onRecoveryViewAttached(view: ForgotPasswordPresenter.RecoveryView) {
        resetViews()
        recoveryView = view
        isSetupScreen = false
        isPasswordScreen = false
        isCodeScreen = true
        view.initViews()
    }

    override fun finishFlow() {
        newPasswordView?.hideError()
    }

    /**
     * Only clears the setup flag; navigation is left to the caller.
     */
    override fun onSetupLeft() {
        isSetupScreen = false
    }

    /**
     * Each attach refills the password and code from formState and requests a code again. Continue
     * starts disabled until an edit, a code change or a checkbox update re-evaluates it.
     */
    override fun attachView(view: ForgotPasswordPresenter.ForgotPasswordView) {
        analyticsTracker.trackForgotPassword()
        resetViews()
        newPasswordView = view
        migrationView = null
        view.initViews()
        view.disableButton()
        view.preFillPassword(formState.password)
        view.preFillCode(formState.code)
        viewModelScope.launch { forgotPasswordInteractor.requestCode(this) }
    }

    /**
     * Normalises the field in place, e.g. " ab12 " becomes "AB12". The text is written back only
     * when it differs, so the field's own change event does not loop. Locale.ENGLISH keeps the
     * case mapping independent of the device locale. The value is stored only in
     * onVerificationCodeAfterChange.
     */
    override fun onVerificationCodeChanged(code: String) {
        val trimmed = code.trim().uppercase(Locale.ENGLISH)
        if (!TextUtils.equals(trimmed, code)) {
            newPasswordView?.updateVerificationCodeAfterTrim(trimmed)
        }
    }

    // The field's trimmed text is set while the untrimmed edit is still being reported, so the
    // untrimmed text can arrive here last: it is stored normalised like the field.
    override fun onVerificationCodeAfterChange(code: String) {
        formState.code = code.trim().uppercase(Locale.ENGLISH)
        updateContinueButton()
    }

    /**
     * Starts the new-password path from empty: the password, code and checkbox are cleared and the
     * form reference dropped before the transition.
     */
    override fun onForgotPasswordClicked() {
        formState.password = ""
        formState.code = ""
        formState.isChecked = false
        newPasswordView = null
        stateMachine.transitionTo(mainView, NewCryptoEvent.ShowPasswordEntryEvent)
    }

    override fun resendCode() {
        viewModelScope.launch { forgotPasswordInteractor.requestCode(this) }
    }

    /**
     * Uses the stored code and password, not the field contents, so they must have gone through
     * onVerificationCodeAfterChange and onPasswordEdit.
     */
    override fun onContinueClick() {
        // Cancelling first means a second tap restarts the request instead of running a second one
        // alongside it.
        continueNewPasswordJob?.cancel()
        continueNewPasswordJob = viewModelScope.launch {
            migrationInteractor.startNewPasswordMigration(
                formState.code,
                formState.password,
                this,
            )
        }
    }

    override fun onSendingCode() {
        newPasswordView?.showSendingCodeProgress()
    }

    override fun onCodeSent() {
        newPasswordView?.hideSendingCodeProgress()
        newPasswordView?.showCodeStatus()
    }

    override fun onCodeCanResend() {
        newPasswordView?.markCodeStatusInfo()
        newPasswordView?.showCodeCanResend()
    }

    /**
     * The expired and resend-failed states also show the status row; the invalid-code and
     * not-yet-available states only mark it as an error and change its text.
     */
    override fun onCodeExpired() {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.showExpiredCodeResendAvailable()
        newPasswordView?.showCodeStatus()
    }

    override fun onCodeInvalidResendAvailable() {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.showInvalidCodeResendAvailable()
    }

    override fun onCodeResendFailed() {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.showInvalidCodeResendAvailable()
        newPasswordView?.showCodeStatus()
    }

    /**
     * seconds is passed on as given; onResendTimerTick later marks the status as info again while
     * updating the countdown.
     */
    override fun onCodeResendNotYetAvailable(seconds: Int) {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.showInvalidCodeResendNotYetAvailable(seconds)
    }

    override fun onResendTimerTick(seconds: Int) {
        newPasswordView?.markCodeStatusInfo()
        newPasswordView?.updateTimeUntilCodeResend(seconds)
    }

    override fun onCodeNetworkError() {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.updateCodeErrorMessageCanRetry(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_network_error)
        )
        newPasswordView?.showCodeStatus()
    }

    /**
     * The message goes to the code status row with a retry option, not to the form's error field.
     */
    override fun onPasswordUpdateError(message: String) {
        newPasswordView?.markCodeStatusError()
        newPasswordView?.updateCodeErrorMessageCanRetry(message)
        newPasswordView?.showCodeStatus()
    }

    /**
     * Clears the password and code but leaves isChecked; only onForgotPasswordClicked resets the
     * checkbox state.
     */
    override fun onForgotPasswordCancelled() {
        formState.password = ""
        formState.code = ""
        newPasswordView = null
        stateMachine.restoreDefault(mainView)
    }

    override fun onHowDoWeKnowShown() {
        newPasswordView?.showHowDoWeKnow()
    }

    override fun onHowDoWeKnowHidden() {
        newPasswordView?.hideHowDoWeKnow()
    }

    /**
     * The checkbox is one of the three conditions in updateContinueButton, so each change
     * re-evaluates the button.
     */
    override fun onCheckboxChecked() {
        formState.isChecked = true
        updateContinueButton()
    }

    override fun onPasswordCheckboxUnchecked() {
        formState.isChecked = false
        updateContinueButton()
    }

    /**
     * Hides the button before checking and reuses hibpCheckJob, so a pending check started by a
     * password edit is cancelled, and a later edit cancels this one.
     */
    override fun onHibpCheckClick() {
        newPasswordView?.hideHibpButton()
        hibpCheckJob?.cancel()
        hibpCheckJob = viewModelScope.launch { passwordCheckInteractor.checkHibp(formState.password) }
    }

    override fun onHibpCheckingStarted() {
        newPasswordView?.showHibpCheckingProgress()
    }

    override fun onHibpCheckingHidden() {
        newPasswordView?.hideHibpCheckingProgress()
    }

    /**
     * An empty warning hides the field instead of showing blank text.
     */
    override fun onPasswordWarningChanged(warning: String) {
        if (warning.isNotEmpty()) {
            newPasswordView?.showPasswordWarning(warning)
        } else {
            newPasswordView?.hidePasswordWarning()
        }
    }

    override fun onHibpButtonHidden() {
        newPasswordView?.hideHibpButton()
    }

    override fun onHibpSuggestionShown() {
        newPasswordView?.showHibpCheckingSuggestion()
    }

    /**
     * At most two suggestions are shown. [] hides both, ["a"] shows one and hides the second, and
     * ["a", "b", "c"] shows "a" and "b" and ignores the rest.
     */
    override fun onSuggestionsChanged(suggestion: List<String>) {
        if (suggestion.isEmpty()) {
            newPasswordView?.hideFirstSuggestion()
            newPasswordView?.hideSecondSuggestion()
        } else {
            val first = suggestion[0]
            newPasswordView?.showFirstSuggestion(first)
            if (suggestion.size > 1) {
                newPasswordView?.showSecondSuggestion(suggestion[1])
            } else {
                newPasswordView?.hideSecondSuggestion()
            }
        }
    }

    /**
     * Clears suggestions and progress and sets the continue button by the entered code, password
     * and checkbox after a failed breach check.
     */
    override fun onHibpCheckFailed() {
        newPasswordView?.showPasswordWarning(
            TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong)
        )
        newPasswordView?.hideFirstSuggestion()
        newPasswordView?.hideSecondSuggestion()
        newPasswordView?.hideHibpCheckingProgress()
        newPasswordView?.hideHibpButton()
        updateContinueButton()
    }

    /**
     * With no devices, the devices screen shows its ready state after 800 ms. If a devices screen
     * is still attached at 1500 ms, 700 ms later, the flow moves on to migration. Any device
     * instead opens the stale-objects screen with an empty member list.
     */
    override fun showStaleDevices(devicesList: List<StaleDeviceObject>) {
        if (devicesList.isEmpty()) {
            devicesView?.showDevicesLoading()
            devicesView?.hideDevicesLoading()
            viewModelScope.launch {
                delay(800L)
                devicesView?.showDevicesReady()
            }
            viewModelScope.launch {
                delay(1500L)
                // The devicesView check drops the move if that screen was left or replaced during
                // the wait.
                if (devicesView != null) showMigrationScreen()
            }
        } else {
            storeAndShowStaleObjects(devicesList, emptyList())
        }
    }

    /**
     * Same timing as showStaleDevices, but the stale-objects screen opens when either list has
     * entries; for example, no devices and one member still opens it.
     */
    override fun showStaleDevicesAndMembers(
        devicesList: List<StaleDeviceObject>,
        membersList: List<StaleMemberObject>
    ) {
        if (devicesList.isEmpty() && membersList.isEmpty()) {
            devicesView?.showDevicesLoading()
            devicesView?.hideDevicesLoading()
            viewModelScope.launch {
                delay(800L)
                devicesView?.showDevicesReady()
            }
            viewModelScope.launch {
                delay(1500L)
                if (devicesView != null) showMigrationScreen()
            }
        } else {
            storeAndShowStaleObjects(devicesList, membersList)
        }
    }

    /**
     * devicesView is the reference the delayed steps in showStaleDevices test.
     */
    override fun onDevicesViewAttached(view: ForgotPasswordPresenter.DevicesView) {
        resetViews()
        devicesView = view
        view.initViews()
    }

    override fun onAlreadyMigrated() {
        stateMachine.dispatchEvent(mainView, NewCryptoEvent.HideAllEvent)
    }

    override fun onHideCodeStatus() {
        newPasswordView?.hideCodeStatus()
    }

    override fun detachView() {
        newPasswordView = null
    }

    /**
     * Leaves the new-password form and returns to the setup state kept by the state machine.
     */
    override fun onBackClick() {
        newPasswordView = null
        stateMachine.restoreSetup(mainView)
    }

    override fun onMainBack() {
        stateMachine.restoreMigrationPending(mainView)
    }

    /**
     * The check starts only after the transition and the flag reset.
     */
    override fun onCheckingSetupRequested() {
        newPasswordView = null
        stateMachine.transitionTo(mainView, NewCryptoEvent.ShowSetupFinishedEvent)
        isSetupScreen = false
        isPasswordScreen = false
        isCodeScreen = false
        runCheckingSetup()
    }

    override fun onProgressViewAttached(view: ForgotPasswordPresenter.ProgressView) {
        resetViews()
        view.initViews()
    }

    override fun onWelcomeViewAttached(view: ForgotPasswordPresenter.WelcomeView) {
        analyticsTracker.trackFlowStarted()
        resetViews()
        view.initViews()
    }

    /**
     * Starts a new-password attempt: it sets isMigrating and locks the whole form, hiding hints,
     * warnings and suggestions so only the progress text is left.
     */
    override fun showLoading() {
        isMigrating = true
        newPasswordView?.hideHowDoWeKnow()
        newPasswordView?.hideCodeStatus()
        newPasswordView?.hideError()
        newPasswordView?.hideHibpButton()
        newPasswordView?.disableButton()
        newPasswordView?.disableBackButton()
        newPasswordView?.disableInputFields()
        newPasswordView?.hidePasswordWarning()
        newPasswordView?.hideFirstSuggestion()
        newPasswordView?.hideSecondSuggestion()
        newPasswordView?.showProgress(
            TermiusApplication.getTermiusAppContext().getString(R.string.new_crypto_enabling_new_crypto)
        )
    }

    /**
     * Drops the new-password form reference before navigating home.
     */
    fun showMainScreen() {
        newPasswordView = null
        stateMachine.navigateTo(mainView, NewCryptoEvent.ShowHomeEvent)
    }

    override fun onHomeClicked() {
        mainView.showHome()
    }

    /**
     * Sets isRetryPending, which then lasts. From here on, onBackPressed returns to the pending
     * screen whenever no screen flag applies and the code-screen branch does not match.
     */
    override fun showMigrationSuccess() {
        isMigrating = false
        isRetryPending = true
        stateMachine.transitionTo(mainView, NewCryptoEvent.ShowMigrationPendingEvent)
    }

    override fun onBackPressed() {
        // Branch order matters: the screen flags win first, then the default state when no attempt
        // is running and none is pending. For example, with all flags false, isMigrating true and
        // isRetryPending false, no branch matches, so back does nothing during an attempt.
        when {
            isSetupScreen -> stateMachine.restoreSetup(mainView)
            isPasswordScreen -> stateMachine.restorePassword(mainView)
            isCodeScreen || (!isMigrating && !isRetryPending) -> stateMachine.restoreDefault(mainView)
            isRetryPending -> stateMachine.restoreMigrationPending(mainView)
        }
    }

    /**
     * Counts as a password screen for back handling. Each list falls back to its own empty state,
     * so devices with no members shows the devices list together with the no-members state.
     */
    override fun onStaleObjectsViewAttached(view: ForgotPasswordPresenter.StaleObjectsView) {
        analyticsTracker.trackBeforeYouProceed()
        resetViews()
        staleObjectsView = view
        isSetupScreen = false
        isPasswordScreen = true
        isCodeScreen = false
        view.initViews()
        if (staleDevices.isEmpty()) {
            view.showNoStaleDevices()
        } else {
            view.showDevices(staleDevices)
            view.showDevicesList()
        }
        if (staleMembers.isEmpty()) {
            view.showNoStaleMembers()
        } else {
            view.showMembers(staleMembers)
            view.showMembersList()
        }
    }

    /**
     * The only place the cached lists are set; both are replaced whole on each call.
     */
    fun storeAndShowStaleObjects(
        devicesList: List<StaleDeviceObject>,
        membersList: List<StaleMemberObject>
    ) {
        staleDevices = devicesList
        staleMembers = membersList
        newPasswordView = null
        stateMachine.navigateTo(mainView, NewCryptoEvent.ShowStaleObjectsEvent)
    }

    /**
     * Like the recovery screen, this counts as a code screen for back handling.
     */
    override fun onCodeViewAttached(view: ForgotPasswordPresenter.CodeView) {
        resetViews()
        codeView = view
        isSetupScreen = false
        isPasswordScreen = false
        isCodeScreen = true
        view.initViews()
    }

    /**
     * Marks the setup screen, so back restores the setup state.
     */
    override fun onSetupViewAttached(view: ForgotPasswordPresenter.SetupView) {
        resetViews()
        setupView = view
        isSetupScreen = true
        isPasswordScreen = false
        isCodeScreen = false
        view.initViews()
    }

    /**
     * Cancelling the job stops the coroutine running the check before the setup state is restored.
     */
    override fun onCheckingSetupCancelled() {
        checkingSetupJob?.cancel()
        stateMachine.restoreSetup(mainView)
    }

    /**
     * A repeated request cancels the earlier check before starting a new one.
     */
    private fun runCheckingSetup() {
        checkingSetupJob?.cancel()
        checkingSetupJob = viewModelScope.launch {
            setupInteractor.runChecking()
        }
    }

    // Continue is enabled only with a non-blank code, a non-blank password and the checkbox ticked.
    private fun updateContinueButton() {
        // For example, a code of "   " is not empty but is blank, so it counts as missing.
        val hasCode = formState.code.isNotEmpty() && !formState.code.isBlank()
        val hasPassword = formState.password.isNotEmpty() && !formState.password.isBlank()
        val isChecked = formState.isChecked
        if (hasCode && hasPassword && isChecked) {
            newPasswordView?.enableButton()
        } else {
            newPasswordView?.disableButton()
        }
    }

}
