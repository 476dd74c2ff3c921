/*
 * Pairs each event of the new-crypto flow with the screen the activity shows for it. Every event
 * is a singleton and carries nothing beyond that screen. HomeEvent and HideAllEvent both make
 * NewCryptoActivity finish instead of showing fragments.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import com.server.auditor.ssh.client.navigation.notifications.newcrypto.ViewStateMachine.Screen

sealed class NewCryptoEvent(val screen: Screen) {
    object ShowWelcomeEvent : NewCryptoEvent(Screen.WELCOME)
    object ShowSetupFinishedEvent : NewCryptoEvent(Screen.CHECKING)
    object ShowStaleObjectsEvent : NewCryptoEvent(Screen.STALE_OBJECTS)
    object ShowMigrationStartEvent : NewCryptoEvent(Screen.PASSWORD)
    object ShowRecoveryEvent : NewCryptoEvent(Screen.RECOVERY)
    object ShowPasswordEntryEvent : NewCryptoEvent(Screen.NEW_PASSWORD)
    object ShowMigrationPendingEvent : NewCryptoEvent(Screen.MIGRATION_PENDING)
    object ShowHomeEvent : NewCryptoEvent(Screen.HOME)
    object HideAllEvent : NewCryptoEvent(Screen.DEFAULT)
}
