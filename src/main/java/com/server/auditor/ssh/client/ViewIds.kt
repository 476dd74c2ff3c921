package com.server.auditor.ssh.client

/**
 * View ids that the screens look up, one constant per id, each equal to its R.id value.
 */
object ViewIds {
    const val login_scroll_view = R.id.login_scroll_view
    const val content_frame = R.id.content_frame
    const val back_button = R.id.back_button
    const val editTextLogin = R.id.editTextLogin
    const val editTextPassword = R.id.editTextPassword
    const val login_button = R.id.login_button
    const val google_sign_in_button = R.id.google_sign_in_button
    const val buttonForgotPassword = R.id.buttonForgotPassword
    const val login_title = R.id.login_title
}
