package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * After CreateTeamFailed, CancelledState returns to CreatingTeam rather than leaving, as
 * CreateTeamError does too.
 */
internal class CreateTeamFailedOnCancelledTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.CreateTeamFailed>
) :
    (OnboardingEvent.CreateTeamFailed, SharingState.CancelledState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreateTeamFailed,
        event: SharingState.CancelledState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.CreatingTeam,
        OnboardingPage.CreatingTeam
    )
}
