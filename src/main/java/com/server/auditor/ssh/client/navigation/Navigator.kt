/*
 * Holds six services given to its constructor, among them group and credential stores, auth and
 * password-flow analytics. The class declares no members, so nothing here uses them.
 */
package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.t.AuthService
import com.server.auditor.ssh.client.app.t.CredentialsStore
import com.server.auditor.ssh.client.app.t.GroupRepository
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository
import com.server.auditor.ssh.client.precrypto.PasswordFlowAnalytics

class Navigator(
    private val inAppNotificationsCacheRepository: InAppNotificationsCacheRepository,
    private val groupRepository: GroupRepository,
    private val credentialsStore: CredentialsStore,
    private val passwordFlowAnalytics: PasswordFlowAnalytics,
    private val authService: AuthService,
    private val termiusStorage: TermiusStorage
)
