package com.server.auditor.ssh.client.navigation.teamtrialviasharing

internal object InitialStateGraph :
    (q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Initial>) -> Unit {
    override fun invoke(builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Initial>) {
        // The only state named here is ErrorState, paired with the Completed event and page.
        builder.b(q.i.a.d.c.a(SharingState.ErrorState::class.java)) { state, s ->
            builder.c(
                state,
                OnboardingEvent.Completed,
                OnboardingPage.Completed
            )
        }
    }

}
