package com.server.auditor.ssh.client.session.cleanup

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.repositories.login.LoginRepository
import com.server.auditor.ssh.client.app.t.LocalSettings

/**
 * Ends the account's session on this device: the sync service forgets the login after the syncs
 * already asked for, then tells its listeners ("action_logout").
 */
class SessionCleaner(
    private val loginRepository: LoginRepository,
    private val localSettings: LocalSettings
) {
    fun logout() {
        SAFactory.getInstance().syncServiceHelper.startLogout {
            loginRepository.clearLogin()
            localSettings.clearSession()
        }
    }
}
