package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.fragment.app.Fragment

/** The e-mail step of LoginActivity.showEmailScreen; no step of the login presenter's flow shows it. */
class EmailFragment : Fragment()
