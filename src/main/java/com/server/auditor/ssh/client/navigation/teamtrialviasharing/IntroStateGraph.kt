/*
 * Defines how the Intro state reacts to two SharingState event types. A FailedState event reads
 * the login and onboarding flags from the TermiusStorage singleton when the event arrives and
 * picks one of three targets. An UnknownState event always goes to Closing. Each target state is
 * paired with its same-named OnboardingPage side effect.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.app.TermiusStorage
import com.tinder.StateMachine

internal object IntroStateGraph :
    (StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Intro>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Intro>) {
        builder.on(StateMachine.Matcher.any(SharingState.FailedState::class.java)) {
            val state = this
            // Login is checked first, so a logged-out user goes to Unauthorized even when
            // onboarding is marked complete. For example, a logged-in user with incomplete
            // onboarding lands on Authorized.
            if (!TermiusStorage.getInstance().isLoggedIn()) {
                with(builder) { state.transitionTo(
                    OnboardingEvent.Unauthorized.INSTANCE,
                    OnboardingPage.Unauthorized.INSTANCE
                ) }
            } else {
                if (TermiusStorage.getInstance().isOnboardingComplete) {
                    with(builder) { state.transitionTo(
                        OnboardingEvent.Completed.INSTANCE,
                        OnboardingPage.Completed.INSTANCE
                    ) }
                } else {
                    with(builder) { state.transitionTo(
                        OnboardingEvent.Authorized.INSTANCE,
                        OnboardingPage.Authorized.INSTANCE
                    ) }
                }
            }
        }
        // UnknownState skips the storage checks entirely and goes straight to Closing.
        builder.on(StateMachine.Matcher.any(SharingState.UnknownState::class.java)) {
            val state = this
            with(builder) { state.transitionTo(
                OnboardingEvent.Closing.INSTANCE,
                OnboardingPage.Closing.INSTANCE
            ) }
        }
    }

}
