/*
 * Adds no handlers to the Closed state definition, so this graph gives Closed no outgoing
 * transition for any SharingState event.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal object ClosedStateGraph :
    (StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Closed>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Closed>) {}
}
