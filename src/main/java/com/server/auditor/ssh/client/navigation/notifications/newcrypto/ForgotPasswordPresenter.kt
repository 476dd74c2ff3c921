/*
 * Declares the contract between the screens of the new-crypto move and the single presenter behind
 * them. Each nested view interface is one screen's fragment. A fragment hands itself over through
 * the matching on...Attached call, but wires its buttons only in initViews. After that, the
 * presenter drives it with show, hide, enable and fill calls, and user actions come back through
 * the presenter methods. MainView is the activity: it swaps whole screens as the state machine
 * moves, goes home, or reports a missing personal key.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject

/** What the screens of the move to the new crypto tell their one presenter. */
interface ForgotPasswordPresenter {
    /** The host: shows the screen the state machine is in. */
    interface MainView {
        /**
         * Screen.DEFAULT and Screen.HOME make the activity finish instead of showing any
         * fragments.
         */
        fun show(screen: ViewStateMachine.Screen)
        fun showNoPersonalKeySet()
        fun showHome()
    }

    interface WelcomeView {
        fun initViews()
    }

    interface SetupView {
        fun initViews()
    }

    interface ProgressView {
        fun initViews()
    }

    interface CodeView {
        fun initViews()
    }

    interface RecoveryView {
        fun initViews()
    }

    interface DevicesView {
        fun initViews()
        /**
         * DevicesFragment turns its spinner on from initViews; only hideDevicesLoading turns it
         * off again.
         */
        fun showDevicesLoading()
        fun hideDevicesLoading()
        fun showDevicesReady()
    }

    interface StaleObjectsView {
        fun initViews()
        /**
         * Each list takes two calls: showDevices or showMembers fills the text, and
         * showDevicesList or showMembersList makes it visible. An empty case uses its showNo call
         * instead.
         */
        fun showNoStaleDevices()
        fun showDevices(devices: List<StaleDeviceObject>)
        fun showDevicesList()
        fun showNoStaleMembers()
        fun showMembers(members: List<StaleMemberObject>)
        fun showMembersList()
    }

    /** The form that moves the account with its current password. */
    interface MigrationView {
        fun initViews()
        fun clearErrors()
        fun hideProgress()
        fun showPasswordInput()
        fun fillPassword(password: String)
        fun hideStatusMessage()
        fun hideSyncProgress()
        fun enableSubmit()
        fun disableSubmit()
        fun enablePasswordField()
        fun showError(message: String)
        fun showSyncing()
        /**
         * In MigrationFragment this disables only the password field and the forgot-password
         * button; submit and cancel have their own calls.
         */
        fun disableInputs()
        fun disableBack()
        fun showSyncingMessage()
    }

    /** The form that sets a new password with the e-mailed code. */
    interface ForgotPasswordView {
        fun initViews()
        fun preFillPassword(password: String)
        fun preFillCode(code: String)
        fun enableInputFields()
        fun disableInputFields()
        fun showProgress(status: String)
        fun hideProgress()
        fun enableButton()
        fun disableButton()
        fun enableBackButton()
        fun disableBackButton()
        fun updatePasswordStrengthScore(score: Strength)
        fun showPasswordWarning(warning: String)
        fun hidePasswordWarning()
        fun showError(message: String)
        fun hideError()
        fun showFirstSuggestion(suggestion: String)
        fun showSecondSuggestion(suggestion: String)
        fun hideFirstSuggestion()
        fun hideSecondSuggestion()
        fun showHibpCheckingSuggestion()
        fun hideHibpButton()
        fun showHibpCheckingProgress()
        fun hideHibpCheckingProgress()
        fun showSendingCodeProgress()
        fun hideSendingCodeProgress()
        fun showInvalidCodeResendNotYetAvailable(seconds: Int)
        fun showInvalidCodeResendAvailable()
        fun showCodeCanResend()
        fun showExpiredCodeResendAvailable()
        fun updateCodeErrorMessageCanRetry(message: String)
        fun markCodeStatusError()
        fun markCodeStatusInfo()
        fun hideCodeStatus()
        fun showCodeStatus()
        fun updateVerificationCodeAfterTrim(trimmedCode: String)
        fun updateTimeUntilCodeResend(seconds: Int)
        fun showHowDoWeKnow()
        fun hideHowDoWeKnow()
    }

    /**
     * teamId comes from the activity's intent extra and is 0 when the extra is absent.
     */
    fun onMainViewAttached(view: MainView, teamId: Int)
    fun onMainBack()
    fun onBackPressed()
    fun onHomeClicked()
    fun onWelcomeViewAttached(view: WelcomeView)
    fun onSetupViewAttached(view: SetupView)
    /**
     * Sent from SetupFragment.onDestroyView, so it fires on every screen change that removes the
     * setup form, not only when the user leaves it.
     */
    fun onSetupLeft()
    fun onCheckingSetupRequested()
    fun onCheckingSetupCancelled()
    fun onProgressViewAttached(view: ProgressView)
    fun onDevicesViewAttached(view: DevicesView)
    fun onStaleObjectsViewAttached(view: StaleObjectsView)
    fun showMigrationScreen()
    fun showRecoveryScreen()
    fun onMigrationViewAttached(view: MigrationView)
    /**
     * Sent from MigrationFragment.onDestroyView. After this the form's lookups go through
     * requireView, which throws once its view is gone.
     */
    fun onMigrationViewDetached()
    /**
     * Called after every change with the field's whole text, including when fillPassword sets it.
     */
    fun onPasswordEdit(password: String)
    fun onContinueWithPassword()
    fun onPasswordEntryCancelled()
    fun onForgotPasswordClicked()
    fun onRecoveryViewAttached(view: RecoveryView)
    fun onForgotPasswordCancelled()
    fun onCodeViewAttached(view: CodeView)
    fun onCheckboxChecked()
    /**
     * CodeFragment's checkbox sends onCheckboxChecked when it becomes checked and this call when
     * it becomes unchecked.
     */
    fun onPasswordCheckboxUnchecked()
    fun attachView(view: ForgotPasswordView)
    fun detachView()
    fun onBackClick()
    fun onVerificationCodeChanged(code: String)
    fun onVerificationCodeAfterChange(code: String)
    fun resendCode()
    fun onContinueClick()
    fun onHibpCheckClick()
    fun onHowDoWeKnowClick()
    // Outcomes of the move with a new password, as the new-password form shows them.
    fun onMigrationNewPasswordNetworkError()
    fun onMigrationNewPasswordUnexpectedError()
}
