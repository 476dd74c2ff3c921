/*
 * Defines how the Reminder state reacts to two SharingState event types. On FailedState, the login
 * and onboarding flags in the TermiusStorage singleton are read at event time and choose between
 * Unauthorized, Completed and Authorized. On UnknownState, the machine always moves to Closing.
 * Every target is paired with the OnboardingPage of the same name as the side effect.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.app.TermiusStorage
import com.tinder.StateMachine

internal object ReminderStateGraph :
    (StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Reminder>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Reminder>) {
        builder.on(StateMachine.Matcher.any(SharingState.FailedState::class.java)) {
            val state = this
            // Login status is checked before onboarding, so being logged out wins. For example, a
            // logged-out user with onboarding marked complete still goes to Unauthorized.
            if (!TermiusStorage.getInstance().isLoggedIn()) {
                with(builder) { state.transitionTo(
                    OnboardingEvent.Unauthorized.INSTANCE,
                    OnboardingPage.Unauthorized.INSTANCE
                ) }
            } else {
                // This is reached only when logged in: a complete onboarding flag gives Completed,
                // otherwise the machine goes to Authorized.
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
        // UnknownState reads no storage flags and goes straight to Closing.
        builder.on(StateMachine.Matcher.any(SharingState.UnknownState::class.java)) {
            val state = this
            with(builder) { state.transitionTo(
                OnboardingEvent.Closing.INSTANCE,
                OnboardingPage.Closing.INSTANCE
            ) }
        }
    }

}
