/*
 * From the CreateTeamFailed state, a CancelledState event returns the machine to CreatingTeam with
 * the CreatingTeam page as side effect. This matches CreateTeamError's handling of CancelledState,
 * so both failure states lead back to the same step.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class CreateTeamFailedOnCancelledTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.CreateTeamFailed>
) :
    (OnboardingEvent.CreateTeamFailed, SharingState.CancelledState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreateTeamFailed,
        event: SharingState.CancelledState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.CreatingTeam.INSTANCE,
        OnboardingPage.CreatingTeam.INSTANCE
    ) }
}
