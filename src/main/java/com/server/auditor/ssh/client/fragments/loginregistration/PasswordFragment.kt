package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.fragment.app.Fragment

/** The password step of LoginActivity.showPasswordScreen; no step of the login presenter's flow shows it. */
class PasswordFragment : Fragment() {
    companion object {
        fun newInstance() = PasswordFragment()
    }
}
