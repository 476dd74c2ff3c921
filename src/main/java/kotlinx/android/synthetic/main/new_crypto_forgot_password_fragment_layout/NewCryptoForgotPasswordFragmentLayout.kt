/*
 * Gives any Fragment one read-only property per view of the forgot-password layout, each typed as
 * the view class callers use: View, EditText, TextView or PasswordStrengthBar. Every getter goes
 * through requireView(), so it works only while the fragment has a view and throws
 * IllegalStateException before the view is created or after it is destroyed. Nothing is cached, so
 * each read walks the view tree again with findViewById; a caller that touches one view many times
 * can keep it in a local.
 */
package kotlinx.android.synthetic.main.new_crypto_forgot_password_fragment_layout

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.widget.PasswordStrengthBar

// The views of new_crypto_forgot_password_fragment_layout, looked up in the fragment's view.
val Fragment.back_button: View get() = requireView().findViewById(R.id.back_button)
val Fragment.enter_verification_code_layout: View get() = requireView().findViewById(R.id.enter_verification_code_layout)
/**
 * The declared type is the cast target. If the view with this id were not an EditText, reading the
 * property would throw a ClassCastException at run time, not fail at compile time.
 */
val Fragment.enter_verification_code_field: EditText get() = requireView().findViewById(R.id.enter_verification_code_field)
val Fragment.enter_new_password_layout: View get() = requireView().findViewById(R.id.enter_new_password_layout)
val Fragment.enter_new_password_field: EditText get() = requireView().findViewById(R.id.enter_new_password_field)
val Fragment.continue_button: View get() = requireView().findViewById(R.id.continue_button)
val Fragment.progress_view: View get() = requireView().findViewById(R.id.progress_view)
val Fragment.progress_status: TextView get() = requireView().findViewById(R.id.progress_status)
val Fragment.password_strength_bar: PasswordStrengthBar get() = requireView().findViewById(R.id.password_strength_bar)
val Fragment.password_strength_warning: TextView get() = requireView().findViewById(R.id.password_strength_warning)
val Fragment.password_strength_suggestion1: TextView get() = requireView().findViewById(R.id.password_strength_suggestion1)
val Fragment.password_strength_suggestion2: TextView get() = requireView().findViewById(R.id.password_strength_suggestion2)
val Fragment.check_password_hibp_events: View get() = requireView().findViewById(R.id.check_password_hibp_events)
val Fragment.hibp_checking_progress: View get() = requireView().findViewById(R.id.hibp_checking_progress)
val Fragment.hibp_checking_status: View get() = requireView().findViewById(R.id.hibp_checking_status)
val Fragment.sending_code_progress: View get() = requireView().findViewById(R.id.sending_code_progress)
val Fragment.sending_code_status: View get() = requireView().findViewById(R.id.sending_code_status)
val Fragment.confirmation_code_status: TextView get() = requireView().findViewById(R.id.confirmation_code_status)
val Fragment.hibp_info: View get() = requireView().findViewById(R.id.hibp_info)
