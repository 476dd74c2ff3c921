/*
 * Splits the login form into the presenter's inputs, the form's events, and LoginView, the form's
 * outputs. LoginView's init methods wire up listeners, and its enable, disable and show methods
 * reflect the state of a request.
 */
package com.server.auditor.ssh.client.presenters.loginregistration

/** The login form's presenter. */
interface LoginPresenter {
    fun attachView(view: LoginView)
    fun onBackClicked()
    fun onLoginTextChanged(text: String)
    fun onPasswordTextChanged(text: String)
    fun onLoginClicked()
    fun onGoogleSignInClicked()
    /**
     * Takes the e-mail to reset as an argument instead of the one kept from onLoginTextChanged.
     */
    fun onResetPasswordConfirmed(email: String)

    interface LoginView {
        fun initLayoutChangeListener()
        fun initBackButton()
        fun initPasswordChangedListener()
        fun focusOnThePasswordField()
        fun initLoginButton()
        fun showKeyGenerationError(message: String)
        fun showLoginIsBlockedDialog(message: Int?)
        fun initValidators()
        fun initGoogleSignInButton()
        fun disableGoogleSignInButton()
        fun showLoginError(message: String)
        fun updateLoginNotEditable(email: String)
        fun initEmailChangedListener()
        fun showPasswordError(message: String)
        // A login request is sent only when this returns true.
        fun isFormValid(): Boolean
        fun requestFocusAndTriggerKeyboard()
        fun updateLoginEditable(email: String)
        fun initEditorActionListener()
        fun initForgotPasswordButton()
        fun disableInputFields()
        fun enableInputFields()
        fun updateToolbarTitle(title: String)
        fun updateLoginButtonTitle(title: String)
    }
}
