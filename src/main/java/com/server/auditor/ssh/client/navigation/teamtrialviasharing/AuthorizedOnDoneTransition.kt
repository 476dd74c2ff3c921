package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * Authorized plus DoneState yields CreatingTeam, matching the Unauthorized case, so both paths
 * share one next page.
 */
internal class AuthorizedOnDoneTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Authorized>
) :
    (OnboardingEvent.Authorized, SharingState.DoneState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Authorized,
        event: SharingState.DoneState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.CreatingTeam,
        OnboardingPage.CreatingTeam
    )
}
