package com.server.auditor.ssh.client.precrypto.sensitive

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class SensitiveDataRepository(private val keyValueRepository: SensitiveKeyValueRepository) {
    /** Whether the account owns its team, as the login and the account refreshes keep it. */
    fun isTeamOwner(): Boolean = keyValueRepository.getBoolean(TEAM_OWNER, false)

    companion object {
        const val TEAM_OWNER = "key_is_team_owner"
    }
}
