/*
 * Builds a handler for the CreatingTeam state that receives an InvitedState event and returns the
 * TransitionTo made through the captured builder. The same-named OnboardingPage is emitted as the
 * side effect. The returned value is what moves the machine, so the caller must return it from its
 * registered block.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

/**
 * InvitedState leads to CreateTeamFailed.
 */
internal class CreatingTeamOnInvitedTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.CreatingTeam>
) :
    (OnboardingEvent.CreatingTeam, SharingState.InvitedState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreatingTeam,
        event: SharingState.InvitedState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.CreateTeamFailed.INSTANCE,
        OnboardingPage.CreateTeamFailed.INSTANCE
    ) }
}
