package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * Closing plus UnknownState also yields Closed; parameter names run opposite to their types.
 */
internal class ClosingOnUnknownTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Closing>
) :
    (OnboardingEvent.Closing, SharingState.UnknownState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Closing,
        event: SharingState.UnknownState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.Closed,
        OnboardingPage.Closed
    )
}
