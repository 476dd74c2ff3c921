package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.ViewStateMachine.Screen

/**
 * Hosts the move to the new crypto for the team given in the intent: each screen of the state
 * machine is a set of fragments in one column; back goes to the presenter.
 */
class NewCryptoActivity : AppCompatActivity(), ForgotPasswordPresenter.MainView {
    private lateinit var presenter: ForgotPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_crypto_activity)
        findViewById<View>(R.id.new_crypto_home_button).setOnClickListener { presenter.onHomeClicked() }
        presenter = ViewModelProvider(this)[NewCryptoViewModel::class.java]
        presenter.onMainViewAttached(this, intent.getIntExtra(EXTRA_TEAM_ID, 0))
    }

    override fun onBackPressed() = presenter.onBackPressed()

    override fun show(screen: Screen) {
        val fragments = when (screen) {
            Screen.WELCOME -> listOf(WelcomeFragment(), SetupFragment())
            Screen.CHECKING -> listOf(ProgressFragment(), DevicesFragment())
            Screen.STALE_OBJECTS -> listOf(StaleObjectsFragment())
            Screen.PASSWORD -> listOf(MigrationFragment())
            Screen.RECOVERY -> listOf(RecoveryFragment())
            // The code screen comes first: each screen's attach forgets the forms attached before it.
            Screen.NEW_PASSWORD -> listOf(CodeFragment(), ForgotPasswordFragment())
            Screen.MIGRATION_PENDING -> emptyList()
            Screen.DEFAULT, Screen.HOME -> return finish()
        }
        findViewById<View>(R.id.new_crypto_done).visibility =
            if (screen == Screen.MIGRATION_PENDING) View.VISIBLE else View.GONE
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        fragments.forEach { transaction.add(R.id.new_crypto_container, it) }
        transaction.commitNowAllowingStateLoss()
    }

    override fun showNoPersonalKeySet() {
        Toast.makeText(this, R.string.new_crypto_no_personal_key_set, Toast.LENGTH_LONG).show()
    }

    // The app's home lies outside this flow: leaving it returns there.
    override fun showHome() = finish()

    companion object {
        const val EXTRA_TEAM_ID = "team_id"
    }
}
