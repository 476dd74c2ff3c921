/*
 * Splits the profile screen into a presenter, this interface, and a view, UserProfileScreenView,
 * which the presenter drives. UserProfileFragment calls attachView before onStart, then forwards
 * button clicks and dialog input to the other presenter methods.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import androidx.lifecycle.LifecycleOwner
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.Migration
import com.server.auditor.ssh.client.models.Ready
import com.server.auditor.ssh.client.models.Warning

/** The profile screen's presenter: the account, the change of e-mail, the password check, log out. */
interface UserProfileContract {
    fun attachView(userProfileScreenView: UserProfileScreenView)
    fun onStart()
    fun onRefresh()
    fun onCancel()
    fun onLogoutRequested()
    fun onChangeUserButtonClick()
    /**
     * UserProfileFragment passes the e-mail trimmed and the password as typed.
     */
    fun changeEmail(newEmail: String, password: String)
    /**
     * Receives the code entered in the fragment's TwoFactorAuthDialog.
     */
    fun onAuthyCode(code: String)
    /**
     * Called from the password dialog's OK button, which keeps the dialog open so the view can
     * answer with showEmptyPasswordError or hidePasswordError.
     */
    fun validatePassword(password: String)

    interface UserProfileScreenView {
        // The fragment returns its view's lifecycle owner, so anything tied to it ends when the
        // view is destroyed.
        fun lifecycleOwner(): LifecycleOwner
        fun hideLoading()
        fun showProgress()
        fun hideProgress()
        fun showUserData(isAuthorized: Boolean, email: String, firstName: String, lastName: String, avatar: String)
        fun showUserDataWithMessage(isAuthorized: Boolean, username: String, firstName: String, lastName: String, avatar: String)
        fun showMessage(message: String)
        fun onMessageShown()
        fun showError(state: ErrorState)
        fun showMigration(state: Migration)
        fun showWarning(state: Warning)
        fun showReady(state: Ready)
        fun showPending()
        fun closeScreen()
        fun logout()
        fun showEmailText(text: String)
        fun showLogoutDialog()
        fun showProgressDialog(message: String)
        fun hideProgressDialog()
        fun showErrorMessage(message: String)
        fun showEmailBadRequest(email: String, emailError: String, passwordError: String)
        fun hideChangeDialog()
        fun showCodeRequest()
        fun showCodeProgress()
        fun hideCodeDialog()
        fun showTwoFactorPrompt()
        fun showChangeUsernameSuccess()
        fun showEmptyPasswordError()
        fun hidePasswordError()
        fun showTwoFactorScreen(token: String)
        fun showTokenScreen(token: String)
    }
}
