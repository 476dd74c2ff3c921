/*
 * Drives a password-reset screen where the user enters an emailed verification code and a new
 * password, with strength feedback, a breached-password check and code resend links. The fragment
 * is a passive view: in onViewCreated it takes the activity-scoped NewCryptoViewModel as its
 * ForgotPasswordPresenter and attaches itself, forwards clicks and text edits to it, and detaches
 * in onDestroyView. The presenter drives the screen back through the show, hide, update and enable
 * methods. Each of those wraps its view changes in lifecycleScope.launchWhenResumed, so calls made
 * while the fragment is not resumed are held until it is.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.utils.ThemeUtils

import kotlinx.android.synthetic.main.new_crypto_forgot_password_fragment_layout.*

class ForgotPasswordFragment : Fragment(), ForgotPasswordPresenter.ForgotPasswordView {
    // Assigned in onViewCreated; any listener or span click reaching it before then throws
    // UninitializedPropertyAccessException. It is scoped to the activity, so other fragments of
    // the same activity get the same instance.
    private lateinit var presenter: ForgotPasswordPresenter

    // Listeners are registered inside the resumed block, so the synthetic view lookups run against
    // an inflated layout; each call adds another set of text watchers rather than replacing them.
    override fun initViews() {
        lifecycleScope.launchWhenResumed {
            back_button.setOnClickListener { presenter.onBackClick() }
            // The code field gets two watchers: this one reports the finished text after each
            // edit, and the next one reports it during the edit. For a single keystroke
            // onTextChanged runs before afterTextChanged, so onVerificationCodeChanged reaches the
            // presenter before onVerificationCodeAfterChange.
            enter_verification_code_field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // toString on a nullable receiver is the Kotlin extension, so a null Editable
                    // would arrive as the text "null" rather than throwing.
                    presenter.onVerificationCodeAfterChange(s.toString())
                }
            })
            enter_verification_code_field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    presenter.onVerificationCodeChanged(s.toString())
                }

                override fun afterTextChanged(s: Editable?) {}
            })

            // Every change to the password, typed or set from code, is sent to the presenter,
            // which answers through the strength, warning and suggestion methods below.
            enter_new_password_field.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    presenter.onPasswordEdit(s.toString())
                }
            })
            continue_button.setOnClickListener { presenter.onContinueClick() }
        }
    }

    // setText fires the password watcher, so a pre-filled password goes through
    // onPasswordEdit like typed input.
    override fun preFillPassword(password: String) {
        lifecycleScope.launchWhenResumed {
            enter_new_password_field.setText(password)
        }
    }

    // Toggles the wrapping layouts rather than the edit fields themselves; disableInputFields is
    // the matching reverse.
    override fun enableInputFields() {
        lifecycleScope.launchWhenResumed {
            enter_verification_code_layout.isEnabled = true
            enter_new_password_layout.isEnabled = true
        }
    }

    // The status text is replaced on every call, so repeated calls just update the label while the
    // spinner stays shown.
    override fun showProgress(status: String) {
        lifecycleScope.launchWhenResumed {
            progress_view.visibility = View.VISIBLE
            progress_status.visibility = View.VISIBLE
            progress_status.text = status
        }
    }

    override fun hideProgress() {
        lifecycleScope.launchWhenResumed {
            progress_view.visibility = View.GONE
            progress_status.visibility = View.GONE
        }
    }

    override fun disableButton() {
        lifecycleScope.launchWhenResumed {
            continue_button.isEnabled = false
        }
    }

    override fun disableBackButton() {
        lifecycleScope.launchWhenResumed {
            back_button.isEnabled = false
        }
    }

    override fun updatePasswordStrengthScore(score: Strength) {
        lifecycleScope.launchWhenResumed {
            password_strength_bar.setStrength(score)
        }
    }

    // Both checks skip writes that would not change anything, so a repeated identical warning does
    // not reassign the text.
    override fun showPasswordWarning(warning: String) {
        lifecycleScope.launchWhenResumed {
            if (password_strength_warning.visibility != View.VISIBLE) {
                password_strength_warning.visibility = View.VISIBLE
            }

            if (password_strength_warning.text.toString() != warning) {
                password_strength_warning.text = warning
            }
        }
    }

    override fun hidePasswordWarning() {
        lifecycleScope.launchWhenResumed {
            password_strength_warning.visibility = View.GONE
        }
    }

    // Shares the warning view with the strength warning, so an error and a warning overwrite each
    // other, and hideError also hides any strength warning.
    override fun showError(message: String) {
        lifecycleScope.launchWhenResumed {
            password_strength_warning.visibility = View.VISIBLE
            password_strength_warning.text = message
        }
    }

    override fun hideError() {
        lifecycleScope.launchWhenResumed {
            password_strength_warning.visibility = View.GONE
        }
    }

    // Suggestion slots are independent; the presenter decides how many of the two to show and
    // hides the unused one itself.
    override fun showFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenResumed {
            if (password_strength_suggestion1.visibility != View.VISIBLE) {
                password_strength_suggestion1.visibility = View.VISIBLE
            }

            password_strength_suggestion1.text = suggestion
        }
    }

    override fun showSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenResumed {
            if (password_strength_suggestion2.visibility != View.VISIBLE) {
                password_strength_suggestion2.visibility = View.VISIBLE
            }

            password_strength_suggestion2.text = suggestion
        }
    }

    override fun hideFirstSuggestion() {
        lifecycleScope.launchWhenResumed {
            password_strength_suggestion1.visibility = View.GONE
        }
    }

    override fun hideSecondSuggestion() {
        lifecycleScope.launchWhenResumed {
            password_strength_suggestion2.visibility = View.GONE
        }
    }

    // setOnClickListener replaces any earlier listener, so showing the button repeatedly does not
    // stack click handlers.
    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenResumed {
            check_password_hibp_events.apply {
                visibility = View.VISIBLE
                setOnClickListener { presenter.onHibpCheckClick() }
            }
        }
    }

    override fun hideHibpButton() {
        lifecycleScope.launchWhenResumed {
            check_password_hibp_events.visibility = View.GONE
        }
    }

    override fun showHibpCheckingProgress() {
        lifecycleScope.launchWhenResumed {
            hibp_checking_progress.visibility = View.VISIBLE
            hibp_checking_status.visibility = View.VISIBLE
        }
    }

    override fun hideHibpCheckingProgress() {
        lifecycleScope.launchWhenResumed {
            hibp_checking_progress.visibility = View.GONE
            hibp_checking_status.visibility = View.GONE
        }
    }

    override fun showSendingCodeProgress() {
        lifecycleScope.launchWhenResumed {
            sending_code_progress.visibility = View.VISIBLE
            sending_code_status.visibility = View.VISIBLE
        }
    }

    override fun hideSendingCodeProgress() {
        lifecycleScope.launchWhenResumed {
            sending_code_progress.visibility = View.GONE
            sending_code_status.visibility = View.GONE
        }
    }

    // Sets plain text, which drops any clickable resend span left from an earlier message; e.g.
    // with seconds = 30 the format string receives 30.
    override fun showInvalidCodeResendNotYetAvailable(seconds: Int) {
        lifecycleScope.launchWhenResumed {
            confirmation_code_status.text = getString(R.string.new_crypto_invalid_code_in_d_seconds, seconds)
        }
    }

    // This method and the next two differ only in the string resource; all three give the
    // highlighted part a click that calls resendCode.
    override fun showInvalidCodeResendAvailable() {
        lifecycleScope.launchWhenResumed {
            val text = getString(R.string.new_crypto_invalid_code_resend_code)
            displayResendMessage(text)
        }
    }

    override fun showCodeCanResend() {
        lifecycleScope.launchWhenResumed {
            val text = getString(R.string.new_crypto_we_ve_sent_code_resend)
            displayResendMessage(text)
        }
    }

    override fun showExpiredCodeResendAvailable() {
        lifecycleScope.launchWhenResumed {
            val text = getString(R.string.new_crypto_expired_code_resend_code)
            displayResendMessage(text)
        }
    }

    // The presenter supplies the error text, and the retry link is appended to it instead of being
    // part of a resource.
    override fun updateCodeErrorMessageCanRetry(message: String) {
        lifecycleScope.launchWhenResumed {
            displayRetryMessage(message)
        }
    }

    // Shows the text with its resend highlight made clickable to request a new code
    private fun displayResendMessage(text: String) {
        val codeStatus = SpannableStringBuilder(text)
        // SpanUtils.addSpan receives the highlight string together with a ClickableSpan that
        // requests a new code and a bold StyleSpan.
        SpanUtils.addSpan(
            codeStatus,
            getString(R.string.new_crypto_resend_highlight),
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.resendCode()
                }

                // Only the underline is set; the paint keeps the view's text color instead of the
                // default link color.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            },
            StyleSpan(Typeface.BOLD)
        )

        // SPANNABLE keeps the spans on the text, LinkMovementMethod is required for the
        // ClickableSpan to receive taps, and the transparent highlight avoids a colored flash on
        // touch. This helper is only called from inside resumed blocks, so it has no lifecycle
        // wrapper of its own.
        confirmation_code_status.setText(codeStatus, TextView.BufferType.SPANNABLE)
        confirmation_code_status.movementMethod = LinkMovementMethod.getInstance()
        confirmation_code_status.highlightColor = Color.TRANSPARENT
    }

    // Appends a clickable retry highlight to the message that requests a new code
    private fun displayRetryMessage(text: String) {
        // Builds message, space, highlight; for a message "Wrong code." the text becomes "Wrong
        // code." followed by a space and the retry highlight, which is then made clickable.
        val codeStatus = SpannableStringBuilder(text).append(" ")
            .append(getString(R.string.new_crypto_retry_highlight))

        SpanUtils.addSpan(
            codeStatus,
            getString(R.string.new_crypto_retry_highlight),
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    presenter.resendCode()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = true
                }
            },
            StyleSpan(Typeface.BOLD)
        )

        confirmation_code_status.setText(codeStatus, TextView.BufferType.SPANNABLE)
        confirmation_code_status.movementMethod = LinkMovementMethod.getInstance()
        confirmation_code_status.highlightColor = Color.TRANSPARENT
    }

    // Styling only: a warning icon at the start and red text. The text itself comes from the other
    // code-status methods, and markCodeStatusInfo restores the check icon and theme text color.
    override fun markCodeStatusError() {
        lifecycleScope.launchWhenResumed {
            confirmation_code_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_circle, 0, 0, 0)
            confirmation_code_status.setTextColor(ContextCompat.getColor(confirmation_code_status.context, R.color.palette_red))
        }
    }

    override fun hideCodeStatus() {
        lifecycleScope.launchWhenResumed {
            confirmation_code_status.visibility = View.GONE
        }
    }

    override fun showCodeStatus() {
        lifecycleScope.launchWhenResumed {
            if (confirmation_code_status.visibility != View.VISIBLE) {
                confirmation_code_status.visibility = View.VISIBLE
            }
        }
    }

    // setText fires both code watchers, so a pre-filled code reaches the presenter the same way a
    // typed one does.
    override fun preFillCode(code: String) {
        lifecycleScope.launchWhenResumed {
            enter_verification_code_field.setText(code)
        }
    }

    // setText puts the cursor at the start, so the selection is moved to the end; for "123456" the
    // cursor lands at 6. The new text runs through both code watchers again, so a value that is
    // already trimmed has to come back unchanged or the calls would keep repeating.
    override fun updateVerificationCodeAfterTrim(trimmedCode: String) {
        lifecycleScope.launchWhenResumed {
            enter_verification_code_field.setText(trimmedCode)
            enter_verification_code_field.setSelection(trimmedCode.length)
        }
    }

    // Called repeatedly while the countdown runs; plain text, so no resend link exists until one
    // of the resend methods replaces it.
    override fun updateTimeUntilCodeResend(seconds: Int) {
        lifecycleScope.launchWhenResumed {
            confirmation_code_status.text = getString(R.string.new_crypto_we_ve_sent_code_timer, seconds)
        }
    }

    override fun enableBackButton() {
        lifecycleScope.launchWhenResumed {
            back_button.isEnabled = true
        }
    }

    // Like the breach-check button, the click listener is reassigned on each show, which replaces
    // the earlier one.
    override fun showHowDoWeKnow() {
        lifecycleScope.launchWhenResumed {
            hibp_info.apply {
                visibility = View.VISIBLE
                setOnClickListener { presenter.onHowDoWeKnowClick() }
            }
        }
    }

    override fun hideHowDoWeKnow() {
        lifecycleScope.launchWhenResumed {
            hibp_info.visibility = View.GONE
        }
    }

    override fun markCodeStatusInfo() {
        lifecycleScope.launchWhenResumed {
            confirmation_code_status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_check_green_wrapper, 0, 0, 0)
            confirmation_code_status.setTextColor(ThemeUtils.getColorFromAttr(confirmation_code_status.context, android.R.attr.textColor))
        }
    }

    override fun disableInputFields() {
        lifecycleScope.launchWhenResumed {
            enter_verification_code_layout.isEnabled = false
            enter_new_password_layout.isEnabled = false
        }
    }

    override fun enableButton() {
        lifecycleScope.launchWhenResumed {
            continue_button.isEnabled = true
        }
    }

    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.new_crypto_forgot_password_fragment_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity-scoped provider returns the same instance on configuration change and to
        // other fragments; it must be assigned before attachView so that presenter calls into
        // initViews find a ready field.
        presenter = ViewModelProvider(requireActivity())[NewCryptoViewModel::class.java]
        presenter.attachView(this)
    }

    override fun onDestroyView() {
        // Detaching before super.onDestroyView stops the presenter from issuing new view calls
        // once the layout is being torn down.
        presenter.detachView()
        super.onDestroyView()
    }
}
