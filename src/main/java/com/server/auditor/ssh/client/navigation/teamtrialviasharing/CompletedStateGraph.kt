package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * Empty body: Completed declares no state cases of its own.
 */
internal object CompletedStateGraph :
    (q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Completed>) -> Unit {
    override fun invoke(builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Completed>) {}
}
