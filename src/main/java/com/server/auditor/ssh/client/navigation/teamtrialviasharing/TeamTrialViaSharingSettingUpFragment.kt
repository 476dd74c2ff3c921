/*
 * Shows a progress wheel that spins while the team is being set up, then fills it once the
 * presenter reports the team is created. In onViewCreated the fragment fetches the shared
 * presenter and attaches itself as its confirm view, which is how initView and showTeamCreated
 * reach it. Each view change is launched with launchWhenStarted, so it waits until the fragment is
 * at least started.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds

class TeamTrialViaSharingSettingUpFragment :
    Fragment(R.layout.team_trial_via_sharing_setting_up_layout),
    TeamTrialPresenter.ConfirmView {

    private lateinit var presenter: TeamTrialPresenter

    override fun showTeamCreated() {
        // A call that arrives while the fragment is stopped is suspended here and runs once it is
        // started again.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(ViewIds.checking_progress).apply {
                spinSpeed = 1f
                // 1f is the top of the wheel's 0–1 progress range, so the wheel shows a full
                // circle.
                setProgress(1f)
            }

        }
    }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(ViewIds.checking_progress).apply {
                spin()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so every fragment of this flow shares one view model.
        presenter =
            ViewModelProvider(requireActivity())[TeamTrialViaSharingViewModel::class.java]
        // Attached only after super.onViewCreated, so the view that the callbacks read through
        // requireView() already exists.
        presenter.attachConfirmView(this)

    }
}
