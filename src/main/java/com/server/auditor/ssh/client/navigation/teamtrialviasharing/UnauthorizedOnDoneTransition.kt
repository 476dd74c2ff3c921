package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * DoneState sends Unauthorized straight to CreatingTeam, the same target
 * AuthorizedOnDoneTransition uses for Authorized.
 */
internal class UnauthorizedOnDoneTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Unauthorized>
) :
    (OnboardingEvent.Unauthorized, SharingState.DoneState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.Unauthorized,
        event: SharingState.DoneState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.CreatingTeam,
        OnboardingPage.CreatingTeam
    )
}
