package com.server.auditor.ssh.client.fragments.loginregistration

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.login.LoginPresenterImpl

/** Shown once the server has sent the link to set a new password: what that means for the data. */
class RecoveryFragment : Fragment(R.layout.recovery_fragment) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val presenter = ViewModelProvider(requireActivity())[LoginPresenterImpl::class.java]
        view.findViewById<Button>(R.id.recovery_encryption_link).setOnClickListener { presenter.onEncryptionLinkClicked() }
        view.findViewById<Button>(R.id.recovery_back_button).setOnClickListener { presenter.handleBack() }
    }
}
