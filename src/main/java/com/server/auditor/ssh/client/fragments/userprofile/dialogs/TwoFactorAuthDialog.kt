/*
 * Collects a one-time code and passes it to whichever callback was set last. Callers show progress
 * with setLoading while the code is checked, and report a rejected code with setErrorMessage. Each
 * method looks up its view in the layout set during construction.
 */
package com.server.auditor.ssh.client.fragments.userprofile.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.server.auditor.ssh.client.R

/** Asks for the one-time code of two-factor authentication; shows the request's progress and error. */
class TwoFactorAuthDialog(context: Activity) : Dialog(context) {
    interface Callback {
        fun onCodeEntered(code: String)
    }

    private var callback: Callback? = null

    init {
        setTitle(R.string.two_factor_title)
        setContentView(R.layout.two_factor_auth_dialog)
        findViewById<Button>(R.id.two_factor_submit).setOnClickListener {
            val code = findViewById<EditText>(R.id.two_factor_code).text.toString().trim()
            // The input is trimmed, so "  123456 " is reported as "123456". A blank code, or a
            // callback that was never set, sends nothing.
            if (code.isNotEmpty()) callback?.onCodeEntered(code)
        }
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun setErrorMessage(message: String) {
        findViewById<TextView>(R.id.two_factor_error).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    fun setLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.two_factor_progress).visibility = if (loading) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.two_factor_submit).isEnabled = !loading
        // Only the start of a load hides the last error; setLoading(false) leaves a message for
        // the failed request showing.
        if (loading) findViewById<TextView>(R.id.two_factor_error).visibility = View.GONE
    }
}
