/*
 * Reads TermiusStorage's team-membership flag afresh on each call.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.TermiusStorage

class SecureKeysRepository(private val termiusStorage: TermiusStorage) {
    fun isTeamMember(): Boolean = termiusStorage.isUserInTeam
}
