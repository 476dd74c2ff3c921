package com.server.auditor.ssh.client.session.cleanup

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.repositories.login.LoginRepository
import com.server.auditor.ssh.client.app.t.LocalSettings

/**
 * Ends the account's session on this device: after the syncs already asked for, the sync service
 * forgets the login, the account's entries and its local records, then tells its listeners
 * ("action_logout").
 */
class SessionCleaner(
    private val loginRepository: LoginRepository,
    private val localSettings: LocalSettings
) {
    fun logout() {
        SAFactory.getInstance().syncServiceHelper.startLogout {
            loginRepository.clearLogin()
            SAFactory.getInstance().clearDatabase()
            localSettings.clearSession()
        }
    }
}
