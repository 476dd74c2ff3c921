/*
 * Invalidates the synced records of twelve kinds through their adapters, on the injected
 * dispatcher; records without a server id keep their state. Groups get their own call because a
 * team member's filter also excludes shared groups.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * All invalidate calls run on this dispatcher rather than on the caller's thread.
 */
class CryptoMigrationRepository(
    private val dispatcher: CoroutineDispatcher,
    private val groupDBAdapter: GroupDBAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val portKnockingDBAdapter: PortKnockingDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter
) {
    /**
     * Marks every synced record as out of date, so the next full sync stores the server's copy;
     * a team member's shared groups stay, as the team's key has not changed.
     */
    suspend fun invalidateSyncDb(isTeamMember: Boolean) = withContext(dispatcher) {
        // The filter is an SQL fragment built by a string template: for a team member it reads
        // "id_on_server IS NOT NULL AND is_shared = 0", so groups with is_shared 1 stay valid.
        groupDBAdapter.invalidate(if (isTeamMember) "$SYNCED AND is_shared = 0" else SYNCED)
        // Only groups get the is_shared condition. Every other kind, shared or not, is invalidated
        // with the plain filter, one adapter after another in list order.
        listOf(
            hostsDBAdapter, sshConfigDBAdapter, telnetConfigDBAdapter, identityDBAdapter, sshKeyDBAdapter,
            proxyDBAdapter, snippetDBAdapter, portKnockingDBAdapter, pfRulesDBAdapter, tagDBAdapter, knownHostsDBAdapter
        ).forEach { it.invalidate(SYNCED) }
    }

    private companion object {
        /**
         * Matches every row that has a server id; rows never synced have a null id_on_server and
         * are left as they are.
         */
        const val SYNCED = "id_on_server IS NOT NULL"
    }
}
