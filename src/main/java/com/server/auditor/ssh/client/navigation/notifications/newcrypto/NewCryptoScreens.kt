/*
 * Implements each screen of the new-crypto flow as a fragment built from its own layout. Each
 * fragment hands itself to the activity-scoped NewCryptoViewModel from onViewCreated, but wires
 * its buttons and listeners only in initViews, so nothing reacts until that is called. The
 * presenter then shows, hides, enables or fills views through the interface methods. Two fragments
 * also report when their view is destroyed. The lookups in NewCryptoFragment all require the view
 * to exist.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDeviceObject
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMemberObject

/** A screen of the flow, attached to the host's presenter once its view exists. */
abstract class NewCryptoFragment(@LayoutRes layout: Int) : Fragment(layout) {
    /**
     * Looked up again on each read, with the activity as owner, so every fragment and
     * NewCryptoActivity reach the same view model instance.
     */
    protected val presenter: ForgotPasswordPresenter
        get() = ViewModelProvider(requireActivity())[NewCryptoViewModel::class.java]

    /**
     * Throws IllegalStateException before onCreateView or after onDestroyView, because requireView
     * does.
     */
    protected fun <T : View> find(@IdRes id: Int): T = requireView().findViewById(id)

    /**
     * Uses GONE rather than INVISIBLE, so a hidden view also gives up its space in the layout.
     */
    protected fun show(@IdRes id: Int, visible: Boolean) {
        find<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A later call for the same id replaces the earlier click listener, so running initViews twice
     * does not double any click action.
     */
    protected fun onClick(@IdRes id: Int, action: () -> Unit) = find<View>(id).setOnClickListener { action() }
}

class WelcomeFragment : NewCryptoFragment(R.layout.new_crypto_welcome), ForgotPasswordPresenter.WelcomeView {
    /**
     * The attach call is the whole override; the welcome layout has nothing to wire, so its
     * initViews is empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onWelcomeViewAttached(this)

    override fun initViews() {}
}

class SetupFragment : NewCryptoFragment(R.layout.new_crypto_setup), ForgotPasswordPresenter.SetupView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onSetupViewAttached(this)

    override fun initViews() = onClick(R.id.new_crypto_check_button) { presenter.onCheckingSetupRequested() }

    override fun onDestroyView() {
        // Reported before super, while the view still exists, so the presenter can still reach the
        // form during the call.
        presenter.onSetupLeft()
        super.onDestroyView()
    }
}

class ProgressFragment : NewCryptoFragment(R.layout.new_crypto_progress), ForgotPasswordPresenter.ProgressView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onProgressViewAttached(this)

    override fun initViews() = onClick(R.id.new_crypto_check_cancel) { presenter.onCheckingSetupCancelled() }
}

class DevicesFragment : NewCryptoFragment(R.layout.new_crypto_devices), ForgotPasswordPresenter.DevicesView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onDevicesViewAttached(this)

    /**
     * The device list starts out loading: the spinner shows from initViews until the presenter
     * hides it.
     */
    override fun initViews() = showDevicesLoading()
    override fun showDevicesLoading() = show(R.id.new_crypto_devices_progress, true)
    override fun hideDevicesLoading() = show(R.id.new_crypto_devices_progress, false)
    /**
     * Only turns the ready view on; hiding the spinner is the separate hideDevicesLoading call.
     */
    override fun showDevicesReady() = show(R.id.new_crypto_devices_ready, true)
}

class StaleObjectsFragment : NewCryptoFragment(R.layout.new_crypto_stale_objects), ForgotPasswordPresenter.StaleObjectsView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onStaleObjectsViewAttached(this)

    override fun initViews() = onClick(R.id.new_crypto_stale_continue) { presenter.showMigrationScreen() }
    override fun showNoStaleDevices() = show(R.id.new_crypto_no_stale_devices, true)
    override fun showDevices(devices: List<StaleDeviceObject>) {
        // Shows one device name per line. An empty list leaves the text empty, and the view stays
        // hidden until showDevicesList.
        find<TextView>(R.id.new_crypto_stale_devices).text = devices.joinToString("\n") { it.name }
    }
    override fun showDevicesList() = show(R.id.new_crypto_stale_devices, true)
    override fun showNoStaleMembers() = show(R.id.new_crypto_no_stale_members, true)
    override fun showMembers(members: List<StaleMemberObject>) {
        find<TextView>(R.id.new_crypto_stale_members).text = members.joinToString("\n") { it.email }
    }
    override fun showMembersList() = show(R.id.new_crypto_stale_members, true)
}

class MigrationFragment : NewCryptoFragment(R.layout.new_crypto_migration), ForgotPasswordPresenter.MigrationView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onMigrationViewAttached(this)

    override fun onDestroyView() {
        presenter.onMigrationViewDetached()
        super.onDestroyView()
    }

    override fun initViews() {
        // Unlike onClick, watchers add up: each initViews call adds another, and each watcher
        // sends its own onPasswordEdit.
        find<EditText>(R.id.new_crypto_password_field).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) = presenter.onPasswordEdit(s.toString())
        })
        onClick(R.id.new_crypto_submit_button) { presenter.onContinueWithPassword() }
        onClick(R.id.new_crypto_cancel_button) { presenter.onPasswordEntryCancelled() }
        onClick(R.id.new_crypto_forgot_password_button) { presenter.showRecoveryScreen() }
    }

    override fun clearErrors() = show(R.id.new_crypto_password_error, false)
    override fun hideProgress() = show(R.id.new_crypto_sync_progress, false)
    override fun showPasswordInput() = show(R.id.new_crypto_password_field, true)
    /**
     * setText also fires the watcher, so filling the field sends onPasswordEdit with this
     * password.
     */
    override fun fillPassword(password: String) = find<EditText>(R.id.new_crypto_password_field).setText(password)
    override fun hideStatusMessage() = show(R.id.new_crypto_status_message, false)
    /**
     * Hides the same new_crypto_sync_progress view as hideProgress.
     */
    override fun hideSyncProgress() = show(R.id.new_crypto_sync_progress, false)
    override fun enableSubmit() = setEnabled(R.id.new_crypto_submit_button, true)
    override fun disableSubmit() = setEnabled(R.id.new_crypto_submit_button, false)
    override fun enablePasswordField() = setEnabled(R.id.new_crypto_password_field, true)
    /**
     * The text is set before the line is shown, so it never appears with an earlier message.
     */
    override fun showError(message: String) {
        find<TextView>(R.id.new_crypto_password_error).text = message
        show(R.id.new_crypto_password_error, true)
    }
    override fun showSyncing() = show(R.id.new_crypto_sync_progress, true)
    override fun disableInputs() {
        setEnabled(R.id.new_crypto_password_field, false)
        setEnabled(R.id.new_crypto_forgot_password_button, false)
    }
    /**
     * Back here means the cancel button; the system back key still goes through the activity to
     * the presenter.
     */
    override fun disableBack() = setEnabled(R.id.new_crypto_cancel_button, false)
    override fun showSyncingMessage() = show(R.id.new_crypto_status_message, true)

    private fun setEnabled(@IdRes id: Int, enabled: Boolean) {
        find<View>(id).isEnabled = enabled
    }
}

class RecoveryFragment : NewCryptoFragment(R.layout.new_crypto_recovery), ForgotPasswordPresenter.RecoveryView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onRecoveryViewAttached(this)

    override fun initViews() {
        // Send code takes the forgotten-password path; cancel leaves it, and both decisions rest
        // with the presenter.
        onClick(R.id.new_crypto_send_code_button) { presenter.onForgotPasswordClicked() }
        onClick(R.id.new_crypto_recovery_cancel) { presenter.onForgotPasswordCancelled() }
    }
}

class CodeFragment : NewCryptoFragment(R.layout.new_crypto_code), ForgotPasswordPresenter.CodeView {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = presenter.onCodeViewAttached(this)

    /**
     * The listener also fires when the checked state is changed in code, not only when the user
     * taps the box.
     */
    override fun initViews() = find<CheckBox>(R.id.new_crypto_code_checkbox).setOnCheckedChangeListener { _, checked ->
        if (checked) presenter.onCheckboxChecked() else presenter.onPasswordCheckboxUnchecked()
    }
}
