/*
 * Renders the account screen for the presenter: clicks and dialog input are forwarded to it, and
 * its calls through UserProfileScreenView become view changes, toasts and dialogs. The presenter
 * comes from a ViewModelProvider scoped to this fragment, so it outlives a recreated view and is
 * attached again in each onViewCreated. Dialogs are kept in fields so that later presenter calls
 * can update or close them, and onDestroyView dismisses them along with the view. The error,
 * migration, warning and ready states all end up as text in the one status line.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.repositories.login.LoginRepository
import com.server.auditor.ssh.client.app.t.LocalSettings
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.fragments.userprofile.dialogs.TwoFactorAuthDialog
import com.server.auditor.ssh.client.models.ErrorState
import com.server.auditor.ssh.client.models.Migration
import com.server.auditor.ssh.client.models.Ready
import com.server.auditor.ssh.client.models.Warning
import com.server.auditor.ssh.client.session.cleanup.SessionCleaner
import com.server.auditor.ssh.client.utils.dialogs.ProgressDialogBuilder
import com.server.auditor.ssh.client.utils.dialogs.ThemedDialogBuilder

/** The account's screen: the presenter drives it; the fragment wires views and dialogs. */
class UserProfileFragment : Fragment(R.layout.user_profile_fragment), UserProfileContract.UserProfileScreenView {
    private lateinit var presenter: UserProfileContract
    /**
     * Built once per view in onViewCreated; as a lateinit, it throws if a view call reaches it
     * before then.
     */
    private lateinit var codeDialog: TwoFactorAuthDialog
    /**
     * Each holds the last dialog of its kind, or null before the first one, and the ?. calls skip
     * the null case.
     */
    private var progressDialog: ProgressDialogBuilder? = null
    private var changeDialog: AlertDialog? = null
    private var passwordDialog: AlertDialog? = null
    /**
     * The input of the password dialog; showEmptyPasswordError and hidePasswordError act on it and
     * do nothing before that dialog is first built.
     */
    private var passwordField: EditText? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ViewModelProvider(this)[UserProfileScreenPresenterImpl::class.java]
        codeDialog = TwoFactorAuthDialog(requireActivity())
        codeDialog.setCallback(object : TwoFactorAuthDialog.Callback {
            override fun onCodeEntered(code: String) = presenter.onAuthyCode(code)
        })
        view.findViewById<View>(R.id.profile_change_email).setOnClickListener { presenter.onChangeUserButtonClick() }
        // The two-factor row opens the password dialog here; the presenter is involved only once a
        // password is submitted.
        view.findViewById<View>(R.id.profile_two_factor).setOnClickListener { showPasswordDialog() }
        view.findViewById<View>(R.id.profile_refresh).setOnClickListener { presenter.onRefresh() }
        view.findViewById<View>(R.id.profile_logout).setOnClickListener { presenter.onLogoutRequested() }
        view.findViewById<View>(R.id.profile_close).setOnClickListener { presenter.onCancel() }
        // attachView comes before onStart so the presenter has a view to call when it starts.
        presenter.attachView(this)
        presenter.onStart()
    }

    override fun onDestroyView() {
        codeDialog.dismiss()
        progressDialog?.dismiss()
        changeDialog?.dismiss()
        passwordDialog?.dismiss()
        super.onDestroyView()
    }

    /**
     * requireView throws IllegalStateException when there is no view, for example after
     * onDestroyView.
     */
    private fun <T : View> find(id: Int): T = requireView().findViewById(id)

    private fun toast(message: String) = Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

    private fun showStatus(message: String) {
        find<TextView>(R.id.profile_status).text = message
    }

    private fun showPasswordDialog() {
        val layout = layoutInflater.inflate(R.layout.edit_text_dialog, null)
        val field = layout.findViewById<EditText>(R.id.editTextDialog)
        field.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        field.setHint(R.string.login_password_hint)
        passwordField = field
        passwordDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_password_title)
            .setView(layout)
            .setPositiveButton(R.string.ok, null)
            .show().apply {
                // The positive button is given a null listener and then this one after show,
                // because getButton returns the button only once the dialog is shown. This
                // listener does not close the dialog, so it stays open for the presenter's answer.
                getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { presenter.validatePassword(field.text.toString()) }
            }
    }

    override fun lifecycleOwner(): LifecycleOwner = viewLifecycleOwner

    override fun hideLoading() {
        find<View>(R.id.profile_progress).visibility = View.GONE
    }

    override fun hideProgress() = hideLoading()

    override fun showProgress() {
        find<View>(R.id.profile_progress).visibility = View.VISIBLE
    }

    override fun showUserData(isAuthorized: Boolean, email: String, firstName: String, lastName: String, avatar: String) {
        find<TextView>(R.id.profile_avatar).text = avatar
        // Trimming drops the space when a name part is empty: "Ann" and "" give "Ann", and two
        // empty parts give an empty text.
        find<TextView>(R.id.profile_name).text = "$firstName $lastName".trim()
        find<TextView>(R.id.profile_email).text = email
        // Changing the e-mail is possible only for an authorized account; the status line is
        // cleared for it and shows a notice otherwise.
        find<View>(R.id.profile_change_email).isEnabled = isAuthorized
        showStatus(if (isAuthorized) "" else getString(R.string.profile_not_authorized))
    }

    override fun showUserDataWithMessage(isAuthorized: Boolean, username: String, firstName: String, lastName: String, avatar: String) =
        showUserData(isAuthorized, username, firstName, lastName, avatar)

    override fun showMessage(message: String) = toast(message)

    override fun onMessageShown() {
    }

    override fun showError(state: ErrorState) = showStatus(state.message)

    override fun showMigration(state: Migration) = showStatus(state.message)

    override fun showWarning(state: Warning) = showStatus(state.message)

    override fun showReady(state: Ready) = showStatus(state.message)

    override fun showPending() = showStatus(getString(R.string.progressdialog_login))

    override fun closeScreen() {
        requireActivity().finish()
    }

    override fun logout() {
        // NEW_TASK with CLEAR_TASK removes the activities of the current task, so the login screen
        // starts alone and Back cannot reach the profile.
        startActivity(Intent(requireContext(), LoginActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        requireActivity().finish()
    }

    override fun showEmailText(text: String) {
        find<TextView>(R.id.profile_email).text = text
    }

    /**
     * Confirming runs SessionCleaner.logout directly from here; the presenter is not told.
     */
    override fun showLogoutDialog() {
        ThemedDialogBuilder(AlertDialog.Builder(requireContext()))
            .setMessage(R.string.profile_logout_message)
            .setPositiveButton(R.string.profile_logout) { _, _ -> SessionCleaner(LoginRepository(), LocalSettings()).logout() }
            .show()
    }

    override fun showProgressDialog(message: String) {
        // The previous progress dialog is closed first, so only the newest one is tracked.
        progressDialog?.dismiss()
        progressDialog = ProgressDialogBuilder(message).apply { show(requireActivity()) }
    }

    override fun hideProgressDialog() {
        progressDialog?.dismiss()
        // Also turns off the code dialog's loading state, so both kinds of progress end together.
        codeDialog.setLoading(false)
    }

    override fun showErrorMessage(message: String) = toast(message)

    override fun showEmailBadRequest(email: String, emailError: String, passwordError: String) {
        val layout = layoutInflater.inflate(R.layout.change_email_dialog, null)
        val emailField = layout.findViewById<EditText>(R.id.change_email_field)
        // This local passwordField shadows the property, so the password dialog's field is left
        // alone and showEmptyPasswordError does not reach this one.
        val passwordField = layout.findViewById<EditText>(R.id.change_email_password)
        emailField.setText(email)
        if (emailError.isNotEmpty()) emailField.error = emailError
        if (passwordError.isNotEmpty()) passwordField.error = passwordError
        // A fresh dialog is built on each call; its positive button closes it and sends the
        // trimmed e-mail with the raw password to the presenter.
        changeDialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.profile_change_email)
            .setView(layout)
            .setPositiveButton(R.string.profile_change_email_confirm) { _, _ ->
                presenter.changeEmail(emailField.text.toString().trim(), passwordField.text.toString())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    /** Closes the e-mail dialog and the progress of its request. */
    override fun hideChangeDialog() {
        changeDialog?.dismiss()
        progressDialog?.dismiss()
    }

    override fun showCodeRequest() {
        // Any progress dialog is closed and the loading state reset before the code dialog is
        // shown to ask for a code.
        progressDialog?.dismiss()
        codeDialog.setLoading(false)
        codeDialog.show()
    }

    override fun showCodeProgress() = codeDialog.setLoading(true)

    override fun hideCodeDialog() = codeDialog.dismiss()

    override fun showTwoFactorPrompt() {
        codeDialog.setLoading(false)
        codeDialog.setErrorMessage(getString(R.string.profile_code_invalid))
        codeDialog.show()
    }

    override fun showChangeUsernameSuccess() {
        codeDialog.dismiss()
        toast(getString(R.string.profile_email_changed))
    }

    override fun showEmptyPasswordError() {
        passwordField?.error = getString(R.string.error_empty_password)
    }

    override fun hidePasswordError() {
        passwordField?.error = null
    }

    override fun showTwoFactorScreen(token: String) {
        // Both two-factor outcomes close the password dialog and differ only in the toast.
        passwordDialog?.dismiss()
        toast(getString(R.string.profile_two_factor_on))
    }

    override fun showTokenScreen(token: String) {
        passwordDialog?.dismiss()
        toast(getString(R.string.profile_two_factor_off))
    }
}
