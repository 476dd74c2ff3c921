/*
 * Shows the master password unlock screen as a PinPresenter.UnlockView. Once the view exists, it
 * takes the activity-scoped PinViewModel as its presenter and attaches itself. From then on the
 * presenter drives the widgets through the show, hide, enable and disable calls. Each of those
 * calls queues its change with lifecycleScope.launchWhenStarted, so the change runs on the main
 * thread only while the fragment is at least started. initViews sends the field's text to
 * pinPresenter.unlock on each button click and reports every edit through onPasswordChanged.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds.error_text
import com.server.auditor.ssh.client.ViewIds.password_edit_field
import com.server.auditor.ssh.client.ViewIds.progress_request
import com.server.auditor.ssh.client.ViewIds.request_status
import com.server.auditor.ssh.client.ViewIds.unlock_button

class MasterPasswordUnlockFragment : Fragment(), PinPresenter.UnlockView {
    /**
     * Assigned in onViewCreated; the listeners set up in initViews only read it when the user
     * acts.
     */
    private lateinit var pinPresenter: PinPresenter

    override fun initViews() {
        // The coroutine waits until the fragment reaches STARTED, which comes after onViewCreated,
        // so requireView finds the inflated layout; the same holds for every view method below.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(unlock_button).setOnClickListener {
                // Reads the field at click time rather than reusing the last text passed to
                // onPasswordChanged.
                pinPresenter.unlock(requireView().findViewById<MaterialEditText>(password_edit_field).text.toString())
            }
            requireView().findViewById<MaterialEditText>(password_edit_field).addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {}
                        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {}
                        override fun afterTextChanged(editable: Editable?) {
                            // Passes the whole current text after every change, including
                            // deletions and a cleared field.
                            pinPresenter.onPasswordChanged(editable.toString())
                        }
                    })
        }
    }

    override fun enableUnlockButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(unlock_button).isEnabled = true
        }
    }

    override fun disableUnlockButton() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(unlock_button).isEnabled = false
        }
    }

    override fun enablePasswordInputField() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(password_edit_field).isEnabled = true
        }
    }

    override fun disablePasswordInputField() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialEditText>(password_edit_field).isEnabled = false
        }
    }

    override fun showRequestProgress(status: String) {
        lifecycleScope.launchWhenStarted {
            // The spinner and the status label are shown together here and hidden together in
            // hideRequestProgress.
            requireView().findViewById<ProgressBar>(progress_request).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(request_status).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(request_status).text = status
        }
    }

    override fun hideRequestProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressBar>(progress_request).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(request_status).visibility = View.GONE
        }
    }

    override fun showAuthorizationError(message: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(error_text).text = message
            requireView().findViewById<AppCompatTextView>(error_text).visibility = View.VISIBLE
        }
    }

    override fun hideAuthorizationError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(error_text).text = ""
            requireView().findViewById<AppCompatTextView>(error_text).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.master_password_unlock_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoping the provider to the activity shares one PinViewModel instance with the activity
        // and its other fragments and keeps it across configuration changes; it is held as a
        // PinPresenter.
        pinPresenter = ViewModelProvider(requireActivity()).get(PinViewModel::class.java)
        // Attaching comes after the assignment, so any callback the presenter triggers already
        // finds pinPresenter set.
        pinPresenter.attachView(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
