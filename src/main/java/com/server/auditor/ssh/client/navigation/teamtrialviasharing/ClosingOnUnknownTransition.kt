/*
 * Builds the transition from the Closing state on an UnknownState event. The machine enters Closed
 * with the Closed page, which is the same result a ClosedState event gives, so Closing ends in
 * Closed for either event.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class ClosingOnUnknownTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Closing>
) :
    (OnboardingEvent.Closing, SharingState.UnknownState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Closing,
        event: SharingState.UnknownState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.Closed.INSTANCE,
        OnboardingPage.Closed.INSTANCE
    ) }
}
