/*
 * Gives the Initial state one handler: any ErrorState event moves the machine to Completed and
 * emits the Completed page.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal object InitialStateGraph :
    (StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Initial>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Initial>) {
        // Matcher.any matches by class, so every ErrorState instance fires this. Inside the block,
        // this is the current Initial state.
        builder.on(StateMachine.Matcher.any(SharingState.ErrorState::class.java)) {
            val state = this
            with(builder) { state.transitionTo(
                OnboardingEvent.Completed.INSTANCE,
                OnboardingPage.Completed.INSTANCE
            ) }
        }
    }

}
