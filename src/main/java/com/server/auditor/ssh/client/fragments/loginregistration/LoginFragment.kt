/*
 * Renders the email and password login screen as the LoginView half of a presenter pair. The
 * presenter comes from an activity-scoped ViewModel and is attached in onViewCreated. It then
 * drives the screen by calling the init, show, update, enable and disable methods here. Most of
 * those methods wrap their work in lifecycleScope.launchWhenStarted, so calls made before the
 * fragment reaches STARTED wait until it does, and only then look views up through requireView().
 * Input flows back the other way: text watchers, click listeners and the keyboard action forward
 * to presenter callbacks. isFormValid validates synchronously through two InputValidator fields,
 * and the reset-password dialog validates its own field before passing a trimmed email to the
 * presenter.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.helpers.keyboard.KeyboardEventHandler
import com.server.auditor.ssh.client.presenters.loginregistration.LoginPresenter
import com.server.auditor.ssh.client.presenters.loginregistration.LoginPresenter.LoginView
import com.server.auditor.ssh.client.presenters.loginregistration.LoginViewModel
import com.server.auditor.ssh.client.utils.dialogs.ThemedDialogBuilder
import com.server.auditor.ssh.client.widget.validation.InputValidator

class LoginFragment : Fragment(R.layout.login_fragment), LoginView {
    private lateinit var presenter: LoginPresenter
    /**
     * Wraps the login field. It is assigned only inside initValidators' deferred coroutine, so
     * reading it before that coroutine has run throws UninitializedPropertyAccessException.
     */
    private lateinit var loginValidationManager: InputValidator
    /**
     * Wraps the password field, with the same initialization rule as the login validator.
     */
    private lateinit var passwordValidationManager: InputValidator

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = requireActivity().run {
            // The ViewModel is scoped to the activity, so the presenter outlives this fragment's
            // view.
            ViewModelProvider(this)[LoginViewModel::class.java]
        }
        // From here the presenter may call the LoginView methods. Those methods defer through
        // launchWhenStarted, so calls made now do not touch views until the fragment is STARTED.
        presenter.attachView(this)
    }

    override fun initLayoutChangeListener() {
        // Once started, hands the scroll view and the content frame to KeyboardEventHandler.
        lifecycleScope.launchWhenStarted {
            KeyboardEventHandler.init(
                requireView().findViewById<ScrollView>(
                    ViewIds.login_scroll_view
                ),
                requireView().findViewById<FrameLayout>(
                    ViewIds.content_frame
                )
            )
        }
    }

    override fun initBackButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatImageView>(
                ViewIds.back_button
            ).setOnClickListener {
                presenter.onBackClicked()
            }
        }
    }

    override fun initPasswordChangedListener() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // afterTextChanged fires for user edits and for programmatic setText alike, so the
                // presenter sees every password change. A null Editable becomes the text "null"
                // through Kotlin's nullable toString().
                override fun afterTextChanged(s: Editable?) {
                    presenter.onPasswordTextChanged(s.toString())
                }
            })
        }
    }

    override fun focusOnThePasswordField() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ).requestFocus()
            // The field is focused first so showSoftInput has a focused view to attach the
            // keyboard to. SHOW_IMPLICIT marks the request as not one the user explicitly asked
            // for.
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                requireView().findViewById<MaterialEditText>(
                    ViewIds.editTextPassword
                ),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    override fun initLoginButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(
                ViewIds.login_button
            ).setOnClickListener {
                presenter.onLoginClicked()
            }
        }
    }

    override fun showKeyGenerationError(message: String) {
        lifecycleScope.launchWhenStarted {
            // Uses the plain platform builder with a fixed title. The null OK listener still
            // closes the dialog when tapped.
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setTitle("Error")
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    override fun showLoginIsBlockedDialog(message: Int?) {
        lifecycleScope.launchWhenStarted {
            // The message arrives as a nullable string resource id and is passed through
            // ThemedDialogBuilder. OK both cancels and dismisses the dialog through
            // DismissDialogListener.
            val dialogBuilder = AlertDialog.Builder(activity)
            ThemedDialogBuilder(dialogBuilder)
                .setMessage(message)
                .setPositiveButton(R.string.ok, DismissDialogListener)
                .show()
        }
    }

    override fun initValidators() {
        lifecycleScope.launchWhenStarted {
            // Both validators wrap the live fields. They become usable only after this coroutine
            // runs, which isFormValid depends on.
            loginValidationManager = InputValidator(
                requireView().findViewById<MaterialEditText>(
                    ViewIds.editTextLogin
                )
            )
            passwordValidationManager = InputValidator(
                requireView().findViewById<MaterialEditText>(
                    ViewIds.editTextPassword
                )
            )
        }
    }

    override fun initGoogleSignInButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Button>(
                ViewIds.google_sign_in_button
            ).let {
                // The button is made visible here and hidden with GONE in
                // disableGoogleSignInButton, which also frees the space it took in the layout.
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    presenter.onGoogleSignInClicked()
                }
            }
        }
    }

    override fun disableGoogleSignInButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Button>(
                ViewIds.google_sign_in_button
            ).let {
                it.visibility = View.GONE
            }
        }
    }

    override fun showLoginError(message: String) {
        // The error is set on the login field itself, with its underline shown.
        lifecycleScope.launchWhenStarted {
            (
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ) as MaterialEditText
            ).apply {
                setHideUnderline(false)
                error = message
            }
        }
    }

    override fun updateLoginNotEditable(email: String) {
        lifecycleScope.launchWhenStarted {
            // Disables the login field before filling it. If initEmailChangedListener has already
            // registered its watcher, setText also reports the email to
            // presenter.onLoginTextChanged.
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).isEnabled = false

            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).setText(email)
        }
    }

    override fun initEmailChangedListener() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                override fun afterTextChanged(s: Editable?) {
                    presenter.onLoginTextChanged(s.toString())
                }
            })
        }
    }

    override fun showPasswordError(message: String) {
        lifecycleScope.launchWhenStarted {
            (
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ) as MaterialEditText
            ).apply {
                setHideUnderline(false)
                error = message
            }
        }
    }

    /**
     * Unlike the other view methods this runs synchronously, so initValidators must already have
     * completed. Each validate call gets the error resource for its check and a predicate on the
     * field text, and its Boolean result is combined below.
     */
    override fun isFormValid(): Boolean {
        val isLoginNotEmpty = loginValidationManager.validate(
            R.string.enter_email
        ) { it.isNotEmpty() }
        // The format is checked only when the login is non-empty, so an empty field is judged by
        // the enter_email check alone.
        val isLoginContainsEmail = if (isLoginNotEmpty) {
            loginValidationManager.validate(
                R.string.error_incorrect_format
            ) { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
        } else {
            false
        }

        // The password is validated even when the login already failed, so both fields are checked
        // in one pass. For example, login "" with password "x" gives false from the login side and
        // true here, so the result is false.
        val isPasswordNotEmpty = passwordValidationManager.validate(
            R.string.error_empty_password
        ) { it.isNotEmpty() }

        // The email-format result already implies the login was non-empty, so two terms are
        // enough.
        return isLoginContainsEmail && isPasswordNotEmpty
    }

    override fun requestFocusAndTriggerKeyboard() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).requestFocus()
            val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(
                requireView().findViewById<MaterialEditText>(
                    ViewIds.editTextLogin
                ),
                InputMethodManager.SHOW_IMPLICIT
            )
        }
    }

    override fun updateLoginEditable(email: String) {
        lifecycleScope.launchWhenStarted {
            // Mirror of updateLoginNotEditable. The field is re-enabled before the email is
            // written, and the same watcher note applies.
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).isEnabled = true

            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).setText(email)
        }
    }

    override fun initEditorActionListener() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ).setOnEditorActionListener { _, actionId, event ->
                // Only key-down events are handled; other key actions are ignored
                if (event != null && event.action != KeyEvent.ACTION_DOWN) {
                    return@setOnEditorActionListener false
                }
                // Kotlin's infix and binds tighter than !=, so this is the bitwise test (actionId
                // and 6) != 0, where IME_ACTION_DONE is 6 and DONE itself gives 6. An actionId of
                // 0 covers Enter with no IME action attached.
                if (actionId and EditorInfo.IME_ACTION_DONE != 0 || actionId == 0) {
                    // Submitting from the keyboard is allowed only while the login button is
                    // enabled, so it follows the button's state.
                    if (requireView().findViewById<Button>(
                            ViewIds.login_button
                        ).isEnabled
                    ) {
                        presenter.onLoginClicked()
                        // Returning true consumes the action. Every other path returns false and
                        // leaves the event to default handling.
                        return@setOnEditorActionListener true
                    }
                }
                return@setOnEditorActionListener false
            }
        }
    }

    override fun initForgotPasswordButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Button>(
                ViewIds.buttonForgotPassword
            ).let {
                it.visibility = View.VISIBLE
                it.setOnClickListener {
                    // The dialog is prefilled with whatever is currently in the login field, which
                    // may be empty.
                    val email = requireView().findViewById<MaterialEditText>(
                        ViewIds.editTextLogin
                    ).text.toString()
                    showResetPasswordDialog(email)
                }
            }
        }
    }

    override fun disableInputFields() {
        lifecycleScope.launchWhenStarted {
            // Locks both fields at once; enableInputFields is the exact reverse.
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).isEnabled = false

            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ).isEnabled = false
        }
    }

    override fun enableInputFields() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextLogin
            ).isEnabled = true

            requireView().findViewById<MaterialEditText>(
                ViewIds.editTextPassword
            ).isEnabled = true
        }
    }

    override fun updateToolbarTitle(title: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(
                ViewIds.login_title
            ).text = title
        }
    }

    override fun updateLoginButtonTitle(title: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<Button>(
                ViewIds.login_button
            ).text = title
        }
    }

    /**
     * Invoked from a click listener while the view is live, so unlike the view methods it runs
     * directly without launchWhenStarted.
     */
    private fun showResetPasswordDialog(email: String) {
        AlertDialog.Builder(activity).run {
            val dialogView = View.inflate(
                activity,
                R.layout.edit_text_dialog,
                null
            ) as LinearLayout
            val dialogText =
                dialogView.findViewById<MaterialEditText>(R.id.editTextDialog)

            dialogText.setText(email)
            dialogText.setHint(R.string.email_hint)

            // OK is registered with a null listener and rebound after show(), because getButton
            // returns null until the dialog is shown.
            val dialog = setTitle(R.string.reset_password_dialog_title)
                .setMessage(R.string.reset_password_dialog_message)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
                .create()

            dialog.show()

            // This replacement listener does not dismiss the dialog automatically. An invalid
            // email keeps the dialog open, and only a valid one reaches dismiss().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener {
                    if (isEmailValid(dialogText)) {
                        val emailCorrect = dialogText.text.toString().trim { it <= ' ' }
                        presenter.onResetPasswordConfirmed(emailCorrect)
                        dialog.dismiss()
                    }
                }
        }
    }

    private fun isEmailValid(editText: MaterialEditText): Boolean {
        return checkEmailFormat(editText)
    }

    /**
     * Builds a fresh InputValidator on each call, so errors in the dialog are independent of the
     * form's validators. An empty field fails the EMAIL_ADDRESS match.
     */
    private fun checkEmailFormat(editText: MaterialEditText): Boolean {
        return InputValidator(editText).validate(R.string.error_incorrect_format) {
            Patterns.EMAIL_ADDRESS.matcher(it).matches()
        }
    }
}
