/*
 * Separates the create-team wizard's logic from its screens. Screens report user actions through
 * the presenter's click and change calls. The main view switches between whole screens and ends
 * the wizard, and each screen view exposes only the updates its content needs.
 */
package com.server.auditor.ssh.client.navigation

import androidx.annotation.StringRes

/** The create-team wizard as its screens use it, and the screens it drives. */
interface CreateTeamPresenter {
    fun attachCreateTeamFormView(view: CreateTeamFormView)
    fun onAddInviteClicked()
    fun onTryAgainClicked()
    fun onBackPressed()
    fun onBackClicked()
    fun onEditInvitesClicked()
    fun onCancelClicked()
    fun onCloseClicked()
    fun onGetStartedClicked()
    fun onCreateTeamClicked()
    fun onRemoveInviteClicked(position: Int)
    fun onInviteEmailChanged(email: String)
    fun onTeamNameChanged(name: String)
    fun onDoneClicked()

    /** The wizard's host: shows one screen at a time and ends the wizard. */
    interface MainView {
        fun showPromotion()
        fun showCreateTeamForm()
        fun showSendingInvites()
        fun showSuccess()
        fun showInvitesNotSent()
        fun showNetworkError()
        fun showUnexpectedError()
        fun close()
        // finish carries the new team's id, while close ends the wizard without one.
        fun finish(teamId: Long)
    }

    interface CreateTeamFormView {
        fun initView()
        fun setTeamName(name: String)
        /**
         * Receives the whole invite list each time, each entry with its failed flag.
         */
        fun showInvites(enteredEmails: List<EnteredEmail>)
        fun showInviteEmailError()
        fun onInviteAdded()
        fun showTeamNameError()
        fun showInvitesError()
        fun hideInviteEmailError()
        fun hideTeamNameError()
    }

    interface PromotionView {
        fun initView()
    }

    interface SendingInvitesView {
        fun initView()
        /**
         * title is a string resource id, not text.
         */
        fun setTitle(@StringRes title: Int)
    }

    interface SuccessView {
        fun initView()
    }

    interface InvitesNotSentView {
        fun initView()
        /**
         * InvitesNotSentFragment appends each of these emails on its own line below the message.
         */
        fun showFailedInvites(invites: List<EnteredEmail>)
    }

    interface NetworkErrorView {
        fun initView()
    }

    interface UnexpectedErrorView {
        fun initView()
    }
}
