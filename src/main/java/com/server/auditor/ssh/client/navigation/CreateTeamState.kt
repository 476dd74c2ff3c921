/*
 * Names the create-team wizard's states, events and side effects as sealed hierarchies of
 * singleton objects, so a when over each can be exhaustive and instances compare by identity. None
 * of these objects carries data, so values such as a team id travel outside them.
 */
package com.server.auditor.ssh.client.navigation

import com.crystalnix.terminal.utils.logging.TerminalLogger

sealed class CreateTeamState {
    object Initial : CreateTeamState()
    object Promotion : CreateTeamState()
    object CreateTeamForm : CreateTeamState()
    object SendingInvites : CreateTeamState()
    object Success : CreateTeamState()
    object InvitesNotSent : CreateTeamState()
    object NetworkError : CreateTeamState()
    object UnexpectedError : CreateTeamState()
    object Finished : CreateTeamState()
    object Closed : CreateTeamState()
}

/**
 * Events carry no payload, so CreateTeam, for instance, holds no team name or invites.
 */
sealed class CreateTeamEvent {
    object Start : CreateTeamEvent()
    object GetStarted : CreateTeamEvent()
    object Close : CreateTeamEvent()
    object Back : CreateTeamEvent()
    object CreateTeam : CreateTeamEvent()
    object Success : CreateTeamEvent()
    object InvitesNotSent : CreateTeamEvent()
    object NetworkError : CreateTeamEvent()
    object UnexpectedError : CreateTeamEvent()
    object Done : CreateTeamEvent()
    object EditInvites : CreateTeamEvent()
    object TryAgain : CreateTeamEvent()
}

/**
 * Finish carries no team id, although MainView.finish takes one.
 */
sealed class CreateTeamSideEffect {
    object ShowPromotion : CreateTeamSideEffect()
    object ShowCreateTeamForm : CreateTeamSideEffect()
    object Close : CreateTeamSideEffect()
    object StartCreation : CreateTeamSideEffect()
    object ShowSuccess : CreateTeamSideEffect()
    object ShowInvitesNotSent : CreateTeamSideEffect()
    object ShowNetworkError : CreateTeamSideEffect()
    object ShowUnexpectedError : CreateTeamSideEffect()
    object Finish : CreateTeamSideEffect()
}

/** An invite as entered in the form; isFailed marks one the server refused. */
data class EnteredEmail(var isFailed: Boolean = false, var email: String = "")

/** Logs how far the user got into the wizard. */
class TestingProgressState {
    /**
     * Each call logs one fixed line, so a screen shown twice is logged twice.
     */
    fun onPromotionShown() = TerminalLogger.log("create team: promotion shown")

    fun onCreateTeamFormShown() = TerminalLogger.log("create team: form shown")
}
