package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Hosts the PIN, pattern and account-password screens for the action it was started with, and
 * ends with the result the view model gives.
 */
class PinScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val viewModel = ViewModelProvider(this)[PinViewModel::class.java]
        if (viewModel.screen.value == null) {
            viewModel.start(intent.action)
        }
        viewModel.screen.observe(this) {
            if (supportFragmentManager.findFragmentById(android.R.id.content)?.javaClass != it) {
                supportFragmentManager.beginTransaction().replace(android.R.id.content, it, null).commit()
            }
        }
        viewModel.result.observe(this) {
            setResult(it)
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        TermiusApplication.setPinScreenVisible(true)
    }

    override fun onStop() {
        TermiusApplication.setPinScreenVisible(false)
        super.onStop()
    }

    override fun onBackPressed() {
        // The app stays locked: leaving the unlock screen sends the app to the background.
        if (intent.action == "pin_screen_action_enter") moveTaskToBack(true) else super.onBackPressed()
    }
}
