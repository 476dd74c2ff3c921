package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/**
 * The team trial offered when a free user shares a group or host: hosts the flow's screens as
 * its view model's state machine picks them. It answers 1002 with the group it shared
 * ("groupIdForUpdate").
 */
class TeamTrialViaSharingFlowActivity : AppCompatActivity(), TeamTrialPresenter.MainView {
    enum class SharingMode { GROUP_SHARING, HOST_SHARING_HAS_TEAM }

    enum class TeamFlowRequest { NONE, REQUEST_REGISTRATION, REQUEST_TEAM_CREATION, REQUEST_LOGIN }

    private lateinit var viewModel: TeamTrialViaSharingViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.team_trial_via_sharing_flow_activity)
        viewModel = ViewModelProvider(this)[TeamTrialViaSharingViewModel::class.java]
        viewModel.attachMainView(
            this, intent.getLongExtra("group_id_key", -1L),
            intent.getStringExtra("sharing_key") ?: SharingMode.GROUP_SHARING.name,
            intent.getStringExtra("editorGroupName").orEmpty()
        )
    }

    override fun onBackPressed() {
        viewModel.onBackClicked()
    }

    // the requests answer on a worker thread, maybe while the screen is stopped: screens change
    // on the main thread, also after the state is saved
    private fun show(screen: Fragment) = runOnUiThread {
        supportFragmentManager.beginTransaction().replace(R.id.team_trial_container, screen).commitAllowingStateLoss()
    }

    private fun finishWithGroup(groupId: Long) = runOnUiThread {
        setResult(1002, Intent().putExtra("groupIdForUpdate", groupId))
        finish()
    }

    override fun closeFlow() = finishWithGroup(viewModel.groupLocalId)

    override fun showWelcomeScreen() = show(TeamTrialViaSharingOnboardingFragment())

    override fun showSignUpScreen() = show(CreateTeamWithNewAccountFragment())

    override fun showTeamNameScreen() = show(TeamTrialCreateTeamFragment())

    override fun showGroupNameScreen() = show(TeamTrialShareWithoutGroupFragment())

    override fun showGroupInfoScreen() = show(TeamTrialShareWithGroupFragment())

    override fun showProgressScreen() = show(TeamTrialViaSharingSettingUpFragment())

    override fun showSuccessScreen() = show(TeamTrialViaSharingTeamSuccessfullyCreatedFragment())

    override fun showNetworkErrorScreen() = show(OfflineErrorFragment())

    override fun showErrorScreen() = show(OopsFragment())

    override fun showSessionSaveError() = runOnUiThread {
        Toast.makeText(this, R.string.team_trial_via_sharing_session_save_error, Toast.LENGTH_LONG).show()
    }

    override fun showSharedGroupScreen(groupLocalId: Long) = finishWithGroup(groupLocalId)
}
