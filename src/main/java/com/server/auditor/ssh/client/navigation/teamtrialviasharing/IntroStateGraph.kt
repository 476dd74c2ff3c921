package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.app.TermiusStorage

internal object IntroStateGraph :
    (q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Intro>) -> Unit {
    override fun invoke(builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Intro>) {
        // Storage flags are read inside the lambda, so they reflect its call time, not build time.
        builder.b(q.i.a.d.c.a(SharingState.FailedState::class.java)) { state, s ->
            if (!TermiusStorage.getInstance().isAuthorized) {
                // The unauthorized case wins; the onboarding flag is checked only for authorized
                // users.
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
        // UnknownState goes to Closing; ClosingOnUnknownTransition covers the next step to Closed.
        builder.b(q.i.a.d.c.a(SharingState.UnknownState::class.java)) { state, _ ->
            builder.c(
                state,
                OnboardingEvent.Closing,
                OnboardingPage.Closing
            )
        }
    }

}
