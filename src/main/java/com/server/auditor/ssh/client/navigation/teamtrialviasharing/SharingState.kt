package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** The events of the onboarding page graph (the *StateGraph and *Transition files). */
sealed class SharingState {
    object ErrorState : SharingState()
    object FailedState : SharingState()
    object UnknownState : SharingState()
    object DoneState : SharingState()
    object ClosedState : SharingState()
    object CancelledState : SharingState()
    object InvitedState : SharingState()
}
