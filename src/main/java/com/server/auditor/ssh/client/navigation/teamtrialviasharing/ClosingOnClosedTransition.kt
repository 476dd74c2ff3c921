package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * Closing plus ClosedState yields Closed; the parameter named state holds the event, and vice
 * versa.
 */
internal class ClosingOnClosedTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Closing>
) :
    (OnboardingEvent.Closing, SharingState.ClosedState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Closing,
        event: SharingState.ClosedState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.Closed,
        OnboardingPage.Closed
    )
}
