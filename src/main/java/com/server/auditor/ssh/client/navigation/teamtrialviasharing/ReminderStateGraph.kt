package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.app.TermiusStorage

internal object ReminderStateGraph :
    (q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Reminder>) -> Unit {
    override fun invoke(builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Reminder>) {
        // These are the same branches as IntroStateGraph; flags are read when the lambda runs, not
        // at build time.
        builder.b(q.i.a.d.c.a(SharingState.FailedState::class.java)) { state, s ->
            if (!TermiusStorage.getInstance().isAuthorized) {
                // Authorization is checked first; an authorized user with onboarding complete goes
                // to Completed, otherwise Authorized.
                builder.c(
                    state,
                    OnboardingEvent.Unauthorized,
                    OnboardingPage.Unauthorized
                )
            } else {
                if (TermiusStorage.getInstance().isOnboardingComplete) {
                    builder.c(
                        state,
                        OnboardingEvent.Completed,
                        OnboardingPage.Completed
                    )
                } else {
                    builder.c(
                        state,
                        OnboardingEvent.Authorized,
                        OnboardingPage.Authorized
                    )
                }
            }
        }
        // UnknownState sends Reminder to Closing, just as it does for Intro.
        builder.b(q.i.a.d.c.a(SharingState.UnknownState::class.java)) { state, _ ->
            builder.c(
                state,
                OnboardingEvent.Closing,
                OnboardingPage.Closing
            )
        }
    }

}
