/*
 * Hosts the expired-trial plan screen in a single fragment and closes it once a plan is settled.
 * The view model gets this activity as its main view so it can close the screen or send the user
 * to downgrade. Back presses go to whichever TrialView fragment fills the content frame.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalActivity

/** Hosts the plan screen shown when a trial has expired. */
class TermiusTrialExpiredActivity : AppCompatActivity(), TrialPresenter.MainView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this).get(TrialViewModel::class.java).attachMainView(this)
        // Only on first creation: after recreation the fragment manager restores the fragment, and
        // a new one would replace it and lose its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, TermiusTrialExpiredFragment()).commit()
        }
    }

    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(android.R.id.content) as TrialView).onBackRequested()
    }

    /** A team created from the plan screen (request 6273) ends the expired trial. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 6273 && resultCode == RESULT_OK) finish()
    }

    override fun close() = finish()

    override fun showDowngrade() {
        startActivity(Intent(this, DowngradeToPersonalActivity::class.java))
        // Finishing right after the start puts the downgrade screen in place of this one, so
        // pressing back there does not return here.
        finish()
    }
}
