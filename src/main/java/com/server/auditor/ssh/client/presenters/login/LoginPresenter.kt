/*
 * Defines how the login activity and its presenter talk. The activity forwards its start, its
 * results, back presses and the two-factor code, and the presenter drives the activity through
 * LoginView.
 */
package com.server.auditor.ssh.client.presenters.login

import android.content.Intent

/** The login activity's presenter: which step shows, the progress, the two-factor code, the result. */
interface LoginPresenter {
    fun initialize(view: LoginView, intent: Intent)
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun handleBack()
    fun submitTwoFactorCode(code: String)

    interface LoginView {
        fun showToast(message: String)
        fun showPasswordScreen()
        fun requestAuthyCode()
        fun set2FaErrorMessage(error: String)
        fun show2FaProgress()
        fun hide2FaProgress()
        fun dismiss2FaProgress()
        fun showProgress()
        fun hideProgress()
        fun openEncryptionLink()
        fun showRecoveryScreen()
        fun showLoginFragment()
        fun showEmailScreen()
        // The request code passed here comes back through handleActivityResult.
        fun startIntentForResult(intent: Intent, requestCode: Int)
        // Receives an Activity result code such as RESULT_OK or RESULT_CANCELED.
        fun finishWithResult(resultCode: Int)
    }
}
