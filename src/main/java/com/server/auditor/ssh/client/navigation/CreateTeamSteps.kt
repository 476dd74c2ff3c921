/*
 * Each wizard step fragment inflates the shared step layout and, once its view exists, hands
 * itself to the activity's view model through attach. The view model then calls back through the
 * fragment's view interface. Most steps fill the layout with setUp, which also routes the close
 * button to onCloseClicked. The sending step only shows progress and takes its title separately.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/**
 * The wizard's screens around the form: a title, a message and one action each, with a close
 * button. They share the activity's view model with the form.
 */
abstract class CreateTeamStepFragment : Fragment() {
    /**
     * Each read asks the activity's ViewModelProvider, which returns the same instance for as long
     * as the activity lives. A read with no activity attached throws.
     */
    protected val presenter: CreateTeamPromotionViewModel
        get() = ViewModelProvider(requireActivity()).get(CreateTeamPromotionViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.promo_step_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attaching waits until the view exists, since initView and the other callbacks write into
        // it through requireView.
        attach()
    }

    protected abstract fun attach()

    /**
     * Makes both the action and close buttons visible whatever the layout's default, and replaces
     * their click listeners on each call.
     */
    protected fun setUp(@StringRes title: Int, @StringRes message: Int, @StringRes action: Int, onAction: () -> Unit) {
        requireView().findViewById<TextView>(R.id.step_title).setText(title)
        requireView().findViewById<TextView>(R.id.step_message).setText(message)
        requireView().findViewById<TextView>(R.id.step_action).apply {
            setText(action)
            isVisible = true
            setOnClickListener { onAction() }
        }
        requireView().findViewById<View>(R.id.step_close).apply {
            isVisible = true
            setOnClickListener { presenter.onCloseClicked() }
        }
    }
}

class PromotionFragment : CreateTeamStepFragment(), CreateTeamPresenter.PromotionView {
    override fun attach() = presenter.attachPromotionView(this)

    override fun initView() = setUp(
        R.string.create_team_promo_title, R.string.create_team_promo_message, R.string.create_team_promo_get_started
    ) { presenter.onGetStartedClicked() }
}

class SendingInvitesFragment : CreateTeamStepFragment(), CreateTeamPresenter.SendingInvitesView {
    override fun attach() = presenter.attachSendingInvitesView(this)

    override fun initView() {
        // There is no setUp call here, so the action and close buttons keep the layout's
        // visibility and get no listener.
        requireView().findViewById<View>(R.id.step_progress).isVisible = true
    }

    override fun setTitle(title: Int) = requireView().findViewById<TextView>(R.id.step_title).setText(title)
}

class SuccessFragment : CreateTeamStepFragment(), CreateTeamPresenter.SuccessView {
    override fun attach() = presenter.attachSuccessView(this)

    override fun initView() = setUp(
        R.string.create_team_success_title, R.string.create_team_success_message, R.string.create_team_done
    ) { presenter.onDoneClicked() }
}

class InvitesNotSentFragment : CreateTeamStepFragment(), CreateTeamPresenter.InvitesNotSentView {
    override fun attach() = presenter.attachInvitesNotSentView(this)

    override fun initView() = setUp(
        R.string.create_team_invites_not_sent_title, R.string.create_team_invites_not_sent_message,
        R.string.create_team_edit_invites
    ) { presenter.onEditInvitesClicked() }

    override fun showFailedInvites(invites: List<EnteredEmail>) {
        // Appends a newline and the email for each invite, so invites a and b add "\na\nb", and an
        // empty list adds nothing. A later initView resets the message and drops the list, so
        // initView must run first.
        requireView().findViewById<TextView>(R.id.step_message).append(invites.joinToString("") { "\n" + it.email })
    }
}

class NetworkErrorFragment : CreateTeamStepFragment(), CreateTeamPresenter.NetworkErrorView {
    override fun attach() = presenter.attachNetworkErrorView(this)

    /**
     * Both error screens retry through onTryAgainClicked.
     */
    override fun initView() = setUp(
        R.string.create_team_network_error_title, R.string.create_team_network_error_message, R.string.create_team_try_again
    ) { presenter.onTryAgainClicked() }
}

class UnexpectedErrorFragment : CreateTeamStepFragment(), CreateTeamPresenter.UnexpectedErrorView {
    override fun attach() = presenter.attachUnexpectedErrorView(this)

    override fun initView() = setUp(
        R.string.create_team_unexpected_error_title, R.string.create_team_unexpected_error_message,
        R.string.create_team_try_again
    ) { presenter.onTryAgainClicked() }
}
