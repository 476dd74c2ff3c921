package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * InvitedState, set by performCreateTeamCoroutine on a rejected or bodyless response, leads to
 * CreateTeamFailed.
 */
internal class CreatingTeamOnInvitedTransition(
    private val builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.CreatingTeam>
) :
    (OnboardingEvent.CreatingTeam, SharingState.InvitedState) -> q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> {
    override fun invoke(
        state: OnboardingEvent.CreatingTeam,
        event: SharingState.InvitedState
    ): q.i.a.b.a_2.a_3<OnboardingEvent, OnboardingPage> = builder.c(
        state,
        OnboardingEvent.CreateTeamFailed,
        OnboardingPage.CreateTeamFailed
    )
}
