/*
 * A ViewModel between the activity, the form's LoginViewModel and LoginInteractor. The form calls
 * login, resetPassword and signInWithGoogle, and the interactor answers through the Callback
 * methods, each of which ends in endRequest except a two-factor error. initialize must run first,
 * since form is lateinit.
 */
package com.server.auditor.ssh.client.presenters.login

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.crypto.login.LoginKeyGenerator
import com.server.auditor.ssh.client.app.repositories.login.LoginRepository
import com.server.auditor.ssh.client.data.login.LoginApiRepository
import com.server.auditor.ssh.client.data.login.LoginApiRepository.ResetResult
import com.server.auditor.ssh.client.domain.login.LoginInteractor
import com.server.auditor.ssh.client.precrypto.device.MobileDeviceFactory
import com.server.auditor.ssh.client.presenters.loginregistration.LoginViewModel
import com.server.auditor.ssh.client.signin.GoogleSignInActivity
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import kotlinx.coroutines.launch

/**
 * Runs the login flow: the form, the login with its progress and two-factor code, the password
 * reset and its recovery screen, Google sign-in; the activity finishes with RESULT_OK once the
 * login is stored, with RESULT_CANCELED when the user goes back from the form.
 */
class LoginPresenterImpl : ViewModel(), LoginPresenter, LoginInteractor.Callback {
    /**
     * This is nullable so that every view call is skipped while no view is set. This class never
     * clears it.
     */
    private var view: LoginPresenter.LoginView? = null
    private lateinit var form: LoginViewModel
    private val loginApiRepository = LoginApiRepository(
        ServiceLocator2.getApiKeyHolder(), ServiceLocator2.getBackgroundDispatcher(), ServiceLocator2.getGson()
    )
    private val loginInteractor = LoginInteractor(
        LoginKeyGenerator(), loginApiRepository,
        MobileDeviceFactory(MobileDeviceHelper(), TermiusStorage.getInstance().keyValueStorage), this
    )
    /** Set while the two-factor dialog asks for the code of this login. */
    private var twoFactorCredentials: LoginInteractor.Credentials? = null
    private var recoveryShown = false

    override fun initialize(view: LoginPresenter.LoginView, intent: Intent) {
        // Only the first initialize adds the form fragment. A later one, e.g. with a recreated
        // activity, just swaps the view and rewires the form.
        val firstStart = this.view == null
        this.view = view
        // The view must also be a ViewModelStoreOwner, or the cast throws. The form comes from
        // that store, and host is set on every call so the form always reaches this presenter.
        form = ViewModelProvider(view as ViewModelStoreOwner)[LoginViewModel::class.java]
        form.host = this
        if (firstStart) view.showLoginFragment()
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful Google result is not handled here; only a failed or cancelled one shows a
        // toast.
        if (requestCode == GOOGLE_SIGN_IN && resultCode != Activity.RESULT_OK) {
            view?.showToast(string(R.string.login_google_sign_in_failed))
        }
    }

    override fun handleBack() {
        if (recoveryShown) {
            recoveryShown = false
            view?.showLoginFragment()
        } else {
            view?.finishWithResult(Activity.RESULT_CANCELED)
        }
    }

    override fun submitTwoFactorCode(code: String) {
        // A code that arrives with no two-factor login pending is dropped. Otherwise the stored
        // credentials are resent with the code as otpToken.
        val credentials = twoFactorCredentials ?: return
        view?.show2FaProgress()
        viewModelScope.launch { loginInteractor.login(credentials.copy(otpToken = code)) }
    }

    fun login(email: String, password: String) {
        // Clearing any pending two-factor login first sends this attempt's errors to the form
        // instead of the two-factor dialog.
        twoFactorCredentials = null
        view?.showProgress()
        form.view?.disableInputFields()
        viewModelScope.launch { loginInteractor.login(LoginInteractor.Credentials(email, password, null)) }
    }

    fun resetPassword(email: String) {
        view?.showProgress()
        viewModelScope.launch {
            val result = loginApiRepository.resetPassword(email)
            // The progress is hidden before the branch, so every result ends it. Success sets
            // recoveryShown, so back then returns from the recovery screen to the form.
            view?.hideProgress()
            when (result) {
                ResetResult.Success -> {
                    recoveryShown = true
                    view?.showRecoveryScreen()
                }
                is ResetResult.Failed -> view?.showToast(result.message ?: string(R.string.login_unexpected_error))
                ResetResult.NetworkError -> view?.showToast(string(R.string.login_network_error))
            }
        }
    }

    fun signInWithGoogle() {
        view?.startIntentForResult(Intent(TermiusApplication.getTermiusAppContext(), GoogleSignInActivity::class.java), GOOGLE_SIGN_IN)
    }

    fun onEncryptionLinkClicked() {
        view?.openEncryptionLink()
    }

    override fun onLoginSuccess(authResponse: AuthResponseModel) {
        endRequest()
        // The login is saved after the progress and dialog close, and before the activity finishes
        // with RESULT_OK.
        LoginRepository().saveLogin(authResponse)
        view?.finishWithResult(Activity.RESULT_OK)
    }

    override fun onTwoFactorAuthRequired(credentials: LoginInteractor.Credentials) {
        // endRequest clears twoFactorCredentials, so it must run before they are stored. In the
        // reverse order, the code dialog would open with nothing to resend.
        endRequest()
        twoFactorCredentials = credentials
        view?.requestAuthyCode()
    }

    override fun onInvalidCredentials() {
        endRequest()
        form.view?.showPasswordError(string(R.string.login_wrong_password))
        form.view?.focusOnThePasswordField()
    }

    override fun onLoginError(errorMessage: String) {
        // While a code is pending, the dialog stays open with the error and the credentials are
        // kept, so another code can be tried. Otherwise the form shows the error.
        if (twoFactorCredentials != null) {
            view?.hide2FaProgress()
            view?.set2FaErrorMessage(errorMessage)
        } else {
            endRequest()
            form.view?.showLoginError(errorMessage)
        }
    }

    override fun onTooManyRequests(message: Int?) {
        endRequest()
        form.view?.showLoginIsBlockedDialog(message)
    }

    override fun onServerError(message: String) = endRequest(message)

    override fun onNetworkError(errorMessage: String) = endRequest(errorMessage)

    override fun onUnexpectedError(errorMessage: String) = endRequest(errorMessage)

    override fun onLoginFailed() {
        endRequest()
        form.view?.showKeyGenerationError(string(R.string.login_key_generation_error))
    }

    /** Closes the progress and the two-factor dialog, and shows [message] when there is one. */
    private fun endRequest(message: String? = null) {
        view?.hideProgress()
        // This is checked before the reset on the next line, so the dialog is dismissed only when
        // one was open.
        if (twoFactorCredentials != null) view?.dismiss2FaProgress()
        twoFactorCredentials = null
        form.view?.enableInputFields()
        message?.let { view?.showToast(it) }
    }

    private fun string(id: Int) = TermiusApplication.getTermiusAppContext().getString(id)

    private companion object {
        // The request code given to startIntentForResult and matched in handleActivityResult.
        const val GOOGLE_SIGN_IN = 1
    }
}
