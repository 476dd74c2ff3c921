package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * CreateTeamError plus CancelledState also goes back to CreatingTeam, the same as the
 * CreateTeamFailed case.
 */
internal class CreateTeamErrorOnCancelledTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.CreateTeamError>
) :
    (OnboardingEvent.CreateTeamError, SharingState.CancelledState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreateTeamError,
        event: SharingState.CancelledState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.CreatingTeam,
        OnboardingPage.CreatingTeam
    )
}
