/*
 * Each property calls findViewById on requireView() at every read and caches nothing. Reading one
 * therefore throws when the fragment has no view, whether before its view is created or after it
 * is destroyed.
 */
package kotlinx.android.synthetic.main.lock_pattern_fragment_layout

import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

// The views of lock_pattern_fragment_layout, looked up in the fragment's view.
val Fragment.lock_pattern_view: LockPatternView get() = requireView().findViewById(R.id.lock_pattern_view)
/**
 * The view with this id must be a Button or a subclass of it; otherwise the read fails with a cast
 * error.
 */
val Fragment.continue_button: Button get() = requireView().findViewById(R.id.continue_button)
val Fragment.cancel_button: Button get() = requireView().findViewById(R.id.cancel_button)
val Fragment.error_message: TextView get() = requireView().findViewById(R.id.error_message)
val Fragment.unlock_with_master_password: MaterialButton get() = requireView().findViewById(R.id.unlock_with_master_password)
val Fragment.textview_info: TextView get() = requireView().findViewById(R.id.textview_info)
