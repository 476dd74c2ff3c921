/*
 * Builds the transition from the Authorized state on a DoneState event. The machine enters
 * CreatingTeam and emits the CreatingTeam page as its side effect. Neither argument's contents are
 * read; only the captured builder is used.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class AuthorizedOnDoneTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Authorized>
) :
    (OnboardingEvent.Authorized, SharingState.DoneState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Authorized,
        event: SharingState.DoneState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.CreatingTeam.INSTANCE,
        OnboardingPage.CreatingTeam.INSTANCE
    ) }
}
