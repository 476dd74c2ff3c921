/*
 * Leaves the Completed state definition empty, so this graph registers no event that moves the
 * machine out of Completed.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.tinder.StateMachine

internal object CompletedStateGraph :
    (StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Completed>) -> Unit {
    override fun invoke(builder: StateMachine.GraphBuilder<OnboardingEvent, SharingState, OnboardingPage>.StateDefinitionBuilder<OnboardingEvent.Completed>) {}
}
