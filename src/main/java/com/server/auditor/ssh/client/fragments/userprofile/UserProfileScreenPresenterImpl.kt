/*
 * Backs the user profile screen as a ViewModel. It watches the account state stream from a user
 * account repository and turns each state into calls on an attached view. It also forwards profile
 * actions, such as email change, password check, authentication code and user change, to two
 * interactors. The repository and both interactors are built in init and receive this object as
 * their callback, so their results come back through the override methods below, which mostly hide
 * a progress dialog and show a message or screen. The view must be attached before onStart,
 * onRefresh or any callback runs, and clearing the ViewModel disposes the repository.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.t.LocalSettings
import com.server.auditor.ssh.client.app.cryptomigration.PasswordInteractor
import com.server.auditor.ssh.client.app.cryptomigration.UserAccountRepository
import com.server.auditor.ssh.client.app.cryptomigration.UserAccountRepositoryOwner
import com.server.auditor.ssh.client.app.cryptomigration.UserProfileInteractor
import com.server.auditor.ssh.client.session.cleanup.SessionCleaner
import com.server.auditor.ssh.client.models.UserAccountState
import com.server.auditor.ssh.client.models.Loading
import com.server.auditor.ssh.client.models.NoAccount
import com.server.auditor.ssh.client.models.UserDataLoaded
import com.server.auditor.ssh.client.models.UserDataUpdated
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.Migration
import com.server.auditor.ssh.client.models.Warning
import com.server.auditor.ssh.client.models.Ready
import com.server.auditor.ssh.client.models.Pending
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.repositories.username.ChangeUsernameApiRepo
import com.server.auditor.ssh.client.app.repositories.login.LoginRepository
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileContract.UserProfileScreenView
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Serves as the contract for the view and as the callback target for the repository and both
 * interactors at once.
 */
class UserProfileScreenPresenterImpl : ViewModel(), UserProfileContract,
    UserAccountRepositoryOwner.Callback,
    UserProfileInteractor.Callback,
    PasswordInteractor.Callback {
    private val profileRepository: UserAccountRepositoryOwner
    private val accountInteractor: UserProfileInteractor
    private val passwordInteractor: PasswordInteractor
    private var accountLiveData: LiveData<UserAccountState>? = null

    /**
     * Set only by attachView; every other method reads it, so calling any of them before
     * attachView throws UninitializedPropertyAccessException.
     */
    private lateinit var view: UserProfileScreenView

    init {
        // Passing this as the callback routes repository events into the Callback overrides of
        // this class.
        profileRepository = UserAccountRepository(
            TermiusStorage.getInstance().sensitiveKeyValueRepository,
            TermiusStorage.getInstance().keyValueStorage,
            this
        )
        accountInteractor = UserProfileInteractor(
            ServiceLocator2.getCryptoKeyRepository(),
            SessionCleaner(LoginRepository(), LocalSettings()),
            ChangeUsernameApiRepo(
                ServiceLocator2.getApiKeyHolder(), ServiceLocator2.getBackgroundDispatcher()
            ),
            TermiusStorage.getInstance(),
            TermiusStorage.getInstance().keyValueStorage,
            this
        )
        // Each interactor gets its own SessionCleaner instance built from a fresh LoginRepository
        // and LocalSettings.
        passwordInteractor = PasswordInteractor(
            this,
            ServiceLocator2.getCryptoKeyRepository(),
            SessionCleaner(LoginRepository(), LocalSettings()),
            TermiusStorage.getInstance()
        )
    }

    override fun attachView(userProfileScreenView: UserProfileScreenView) {
        this.view = userProfileScreenView
    }

    override fun onStart() {
        observeUserAccount()
    }

    override fun onRefresh() {
        observeUserAccount()
    }

    /**
     * Shared by onStart and onRefresh; it re-reads userAccountLiveData on every call, so a refresh
     * subscribes to whatever LiveData the repository returns at that moment.
     */
    private fun observeUserAccount() {
        // Drop observers of the previous subscription before observing again
        if (accountLiveData != null)
            // removeObservers drops only observers bound to the current view's lifecycle owner;
            // without it, a second call on the same LiveData would add a second observer and each
            // state would be rendered twice.
            accountLiveData!!.removeObservers(view.lifecycleOwner())
        accountLiveData = profileRepository.userAccountLiveData
        accountLiveData!!.observe(view.lifecycleOwner(), Observer { userAccountState: UserAccountState? ->
            if (userAccountState == null) return@Observer
            Timber.d("on observe useraccount is $userAccountState")
            // Runs for every non-null state, before the branch chosen for that state.
            view.hideLoading()

            if (userAccountState is Loading) {
                view.showProgress()
            } else if (userAccountState is NoAccount) {
                // nothing to show without an account
            } else if (userAccountState is UserDataLoaded) {
                view.hideProgress()
                view.showUserData(
                    userAccountState.isAuthorized,
                    userAccountState.email,
                    userAccountState.firstName,
                    userAccountState.lastName,
                    userAccountState.avatar
                )
            } else if (userAccountState is UserDataUpdated) {
                view.hideProgress()
                view.showUserDataWithMessage(
                    userAccountState.isAuthorized,
                    userAccountState.username,
                    userAccountState.firstName,
                    userAccountState.lastName,
                    userAccountState.avatar
                )
                // An empty errorMessage adds nothing; a non-empty one is shown and then
                // acknowledged through onMessageShown, in that order.
                if (userAccountState.errorMessage
                        .isNotEmpty()
                ) {
                    view.run {
                        showMessage(userAccountState.errorMessage)
                        onMessageShown()
                    }
                }
            } else if (userAccountState is ErrorState) {
                // ErrorState, Warning and Ready leave the progress indicator as it is. Loading
                // shows it; UserDataLoaded, UserDataUpdated, Migration and Pending hide it.
                view.showError(userAccountState)
            } else if (userAccountState is Migration) {
                view.hideProgress()
                // Migration passes the whole state object to the view, as do ErrorState, Warning
                // and Ready, rather than single fields.
                view.showMigration(userAccountState)
            } else if (userAccountState is Warning) {
                view.showWarning(userAccountState)
            } else if (userAccountState is Ready) {
                view.showReady(userAccountState)
            } else if (userAccountState is Pending) {
                view.hideProgress()
                view.hideLoading()
                view.showPending()
            }
        })
    }

    override fun onCancel() {
        view.closeScreen()
    }

    override fun onServiceCallback(code: Int, data: Bundle) {
        // Only a bundle_action of action_logout has an effect; a missing key reads as an empty
        // string and is ignored, and code is not used.
        when (data.getString("bundle_action", "")) {
            "action_logout" -> view.logout()
        }
    }

    override fun showEmail(email: String) {
        view.showEmailText(email)
    }

    override fun onLogoutRequested() {
        view.showLogoutDialog()
    }

    /**
     * Clears the progress dialog that changeEmail opened before the error text is shown; the next
     * four callbacks do the same with fixed resource strings.
     */
    override fun onError(message: String) {
        view.hideProgressDialog()
        view.showErrorMessage(message)
    }

    /**
     * The text comes from the application context, not from the view.
     */
    override fun onCryptoNetworkError() {
        view.hideProgressDialog()
        view.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_network_error)
        )
    }

    override fun onMigrationUnexpectedError() {
        view.hideProgressDialog()
        view.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_migration_unexpected_error)
        )
    }

    override fun onOutdatedApp() {
        view.hideProgressDialog()
        view.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.outdated_app_error_message)
        )
    }

    override fun onInvalidPassword() {
        view.hideProgressDialog()
        view.showErrorMessage(
            TermiusApplication.getTermiusAppContext()
                .getString(R.string.new_crypto_migration_invalid_password)
        )
    }

    override fun onTokenReceived(token: String) {
        // A received token ends both the progress dialog and the code dialog before the next
        // screen is chosen.
        view.hideProgressDialog()
        view.hideCodeDialog()
        // The flag is read from sensitive storage when the token arrives and defaults to false, so
        // with no stored flag the plain token screen opens.
        if (TermiusStorage.getInstance().sensitiveKeyValueRepository.getBoolean("settings_two_factor_enabled", false)) {
            view.showTwoFactorScreen(token)
        } else {
            view.showTokenScreen(token)
        }
    }

    override fun onTwoFactorRequested() {
        view.showTwoFactorPrompt()
    }

    override fun onCleared() {
        super.onCleared()
        // Releases the repository when the ViewModel is cleared; observers tied to the view's
        // lifecycle owner are not removed here.
        profileRepository.dispose()
    }

    override fun onChangeEmailBadRequest(
        email: String,
        emailErrorMessage: String,
        passwordErrorMessage: String
    ) {
        // viewModelScope runs on the main dispatcher, so these view updates happen on the main
        // thread even when the interactor calls back from elsewhere.
        viewModelScope.launch {
            view.hideChangeDialog()
            view.showEmailBadRequest(email, emailErrorMessage, passwordErrorMessage)
        }
    }

    override fun onCurrentEmailForChangeResult(email: String) {
        viewModelScope.launch {
            // Reuses the bad-request display with both error texts empty, which shows the current
            // email without any error.
            view.showEmailBadRequest(email, "", "")
        }
    }

    override fun changeEmail(newEmail: String, password: String) {
        // The dialog stays open until a callback such as onError, onInvalidPassword or
        // onTokenReceived hides it.
        view.showProgressDialog(TermiusApplication.getTermiusAppContext().getString(R.string.progressdialog_login))
        viewModelScope.launch {
            accountInteractor.changeEmail(newEmail, password)
        }
    }

    override fun validatePassword(password: String) {
        // TextUtils.isEmpty is true for an empty string, so no check starts; a password of only
        // spaces is not empty and still goes to the interactor.
        if (TextUtils.isEmpty(password)) view.showEmptyPasswordError() else {
            view.hidePasswordError()
            viewModelScope.launch { passwordInteractor.checkPassword(password) }
        }

    }

    override fun requestCode() {
        viewModelScope.launch {
            view.showCodeRequest()
        }
    }

    override fun onAuthyCode(code: String) {
        // Code progress is shown at once, before the coroutine that sends the code starts.
        view.showCodeProgress()
        viewModelScope.launch {
            accountInteractor.sendAuthyCode(code)
        }
    }

    override fun onChangeUserButtonClick() {
        viewModelScope.launch {
            // The result of changeUser reaches the view only through the interactor's callbacks.
            accountInteractor.changeUser()
        }
    }

    override fun onChangeUsernameSuccessful() {
        viewModelScope.launch {
            // The change dialog is hidden before the success message, both on the main dispatcher.
            view.hideChangeDialog()
            view.showChangeUsernameSuccess()
        }
    }
}
