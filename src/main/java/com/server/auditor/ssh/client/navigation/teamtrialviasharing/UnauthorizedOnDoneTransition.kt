/*
 * Builds the transition from the Unauthorized state on a DoneState event. The machine enters
 * CreatingTeam and emits the CreatingTeam page, the same result Authorized gets on DoneState, so
 * both paths converge on team creation.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class UnauthorizedOnDoneTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Unauthorized>
) :
    (OnboardingEvent.Unauthorized, SharingState.DoneState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Unauthorized,
        event: SharingState.DoneState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.CreatingTeam.INSTANCE,
        OnboardingPage.CreatingTeam.INSTANCE
    ) }
}
