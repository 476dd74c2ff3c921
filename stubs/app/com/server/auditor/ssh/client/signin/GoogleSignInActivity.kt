// Stand-in for Google sign-in, a sign-in service that can't be had here: the activity that the
// login's "Sign in with Google" starts, answering every request as not signed in.
package com.server.auditor.ssh.client.signin

import android.app.Activity
import android.os.Bundle

class GoogleSignInActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
