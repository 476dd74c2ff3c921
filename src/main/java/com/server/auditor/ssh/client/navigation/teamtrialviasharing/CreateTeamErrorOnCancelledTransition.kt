/*
 * From the CreateTeamError state, a CancelledState event sends the machine back to CreatingTeam
 * and emits the CreatingTeam page. CreateTeamFailed does the same on CancelledState, so cancelling
 * either error state returns to CreatingTeam.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class CreateTeamErrorOnCancelledTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.CreateTeamError>
) :
    (OnboardingEvent.CreateTeamError, SharingState.CancelledState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreateTeamError,
        event: SharingState.CancelledState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.CreatingTeam.INSTANCE,
        OnboardingPage.CreatingTeam.INSTANCE
    ) }
}
