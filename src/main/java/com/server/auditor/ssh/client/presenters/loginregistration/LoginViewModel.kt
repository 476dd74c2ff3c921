/*
 * Text events update the stored fields, and attachView wires up a new form view and restores the
 * e-mail in it. Each button or back event is forwarded to host.
 */
package com.server.auditor.ssh.client.presenters.loginregistration

import androidx.lifecycle.ViewModel
import com.server.auditor.ssh.client.presenters.login.LoginPresenterImpl

/**
 * Activity-scoped: keeps the form's e-mail and password and hands the form's requests to the
 * activity's presenter, which sets itself as [host].
 */
class LoginViewModel : ViewModel(), LoginPresenter {
    var view: LoginPresenter.LoginView? = null
        private set
    /**
     * Must be set before the form's first click or back press, or reading it throws.
     */
    lateinit var host: LoginPresenterImpl
    private var email = ""
    private var password = ""

    override fun attachView(view: LoginPresenter.LoginView) {
        this.view = view
        view.initLayoutChangeListener()
        view.initBackButton()
        // The kept e-mail is put back into a fresh view; the password is not.
        view.updateLoginEditable(email)
        view.initEmailChangedListener()
        view.initPasswordChangedListener()
        view.initValidators()
        view.initLoginButton()
        view.initEditorActionListener()
        view.initForgotPasswordButton()
        view.initGoogleSignInButton()
        view.requestFocusAndTriggerKeyboard()
    }

    override fun onBackClicked() = host.handleBack()

    override fun onLoginTextChanged(text: String) {
        // Surrounding spaces are trimmed from the e-mail; the password is kept exactly as typed.
        email = text.trim()
    }

    override fun onPasswordTextChanged(text: String) {
        password = text
    }

    override fun onLoginClicked() {
        if (view?.isFormValid() == true) host.login(email, password)
    }

    override fun onGoogleSignInClicked() = host.signInWithGoogle()

    override fun onResetPasswordConfirmed(email: String) = host.resetPassword(email)
}
