/*
 * Builds the transition from the Closing state on a ClosedState event. The machine enters Closed
 * and emits the Closed page as the side effect. The event's contents are never read; only the
 * builder captured at construction is used.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal class ClosingOnClosedTransition(
    private val builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Closing>
) :
    (OnboardingEvent.Closing, SharingState.ClosedState) -> StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Closing,
        event: SharingState.ClosedState
    ): StateMachine.Graph.State.TransitionTo<OnboardingEvent, OnboardingPage> = with(builder) { state.transitionTo(
        OnboardingEvent.Closed.INSTANCE,
        OnboardingPage.Closed.INSTANCE
    ) }
}
