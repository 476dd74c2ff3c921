package com.server.auditor.ssh.client.precrypto.sensitive

import com.server.auditor.ssh.client.app.SensitiveKeyValueRepository

class SensitiveDataRepository(private val keyValueRepository: SensitiveKeyValueRepository) {
    /** Whether the account owns its team, as the last full sync gave it. */
    fun isTeamOwner(): Boolean = keyValueRepository.getBoolean(TEAM_OWNER, false)

    companion object {
        const val TEAM_OWNER = "team_owner"
    }
}
