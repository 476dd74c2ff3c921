package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * Like Completed, Closed declares no state cases; its body is empty.
 */
internal object ClosedStateGraph :
    (q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Closed>) -> Unit {
    override fun invoke(builder: q.i.a.c<OnboardingEvent, SharingState, OnboardingPage>.a_2<OnboardingEvent.Closed>) {}
}
