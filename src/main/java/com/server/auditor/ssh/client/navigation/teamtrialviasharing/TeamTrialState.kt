/*
 * Defines the team trial flow's states, the events that move it and the side effects a transition
 * asks for, all as data-free singleton objects. Each family is sealed, so a when over one can be
 * exhaustive without an else branch, and the objects compare by identity. Most side effects line
 * up with a screen method of TeamTrialViaSharingFlowActivity, such as ShowNetworkError with
 * showNetworkErrorScreen.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

sealed class TeamTrialState {
    object Initial : TeamTrialState()
    object Welcome : TeamTrialState()
    object SignUp : TeamTrialState()
    object TeamName : TeamTrialState()
    object NetworkError : TeamTrialState()
    object Error : TeamTrialState()
    object NewGroupName : TeamTrialState()
    object GroupInfo : TeamTrialState()
    object Progress : TeamTrialState()
    object Success : TeamTrialState()
    object SharedGroup : TeamTrialState()
    object Closed : TeamTrialState()
}

/**
 * Success, Error and NetworkError share names with states but are separate types, so a when over
 * states never matches an event.
 */
sealed class TeamTrialEvent {
    object Start : TeamTrialEvent()
    object Continue : TeamTrialEvent()
    object Close : TeamTrialEvent()
    object Back : TeamTrialEvent()
    object Submit : TeamTrialEvent()
    object Retry : TeamTrialEvent()
    object GroupNameConfirmed : TeamTrialEvent()
    object Success : TeamTrialEvent()
    object Error : TeamTrialEvent()
    object NetworkError : TeamTrialEvent()
    object Skip : TeamTrialEvent()
}

sealed class TeamTrialSideEffect {
    object CloseFlow : TeamTrialSideEffect()
    object ShowWelcome : TeamTrialSideEffect()
    object ResetAndShowWelcome : TeamTrialSideEffect()
    object ShowSignUp : TeamTrialSideEffect()
    object ShowTeamName : TeamTrialSideEffect()
    object ShowNewGroupName : TeamTrialSideEffect()
    object ShowGroupInfo : TeamTrialSideEffect()
    object StartRequests : TeamTrialSideEffect()
    object ShowSuccess : TeamTrialSideEffect()
    object ShareGroup : TeamTrialSideEffect()
    object ShowNetworkError : TeamTrialSideEffect()
    object ShowError : TeamTrialSideEffect()
}
