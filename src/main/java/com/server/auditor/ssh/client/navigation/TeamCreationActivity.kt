package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/** Hosts the create-team wizard: shows the screen its view model asks for, one at a time. */
class TeamCreationActivity : AppCompatActivity(), CreateTeamPresenter.MainView {
    private lateinit var presenter: CreateTeamPromotionViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ViewModelProvider(this).get(CreateTeamPromotionViewModel::class.java)
        // Starts the wizard the first time; a recreated screen only attaches itself again.
        presenter.attachMainView(this, -1L)
    }

    private fun show(screen: Fragment) {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, screen).commitAllowingStateLoss()
    }

    override fun showPromotion() = show(PromotionFragment())

    override fun showCreateTeamForm() = show(CreateTeamFragment())

    override fun showSendingInvites() = show(SendingInvitesFragment())

    override fun showSuccess() = show(SuccessFragment())

    override fun showInvitesNotSent() = show(InvitesNotSentFragment())

    override fun showNetworkError() = show(NetworkErrorFragment())

    override fun showUnexpectedError() = show(UnexpectedErrorFragment())

    override fun close() = finish()

    override fun finish(teamId: Long) {
        setResult(RESULT_OK)
        finish()
    }

    override fun onBackPressed() = presenter.onBackPressed()
}
