/*
 * After a bulk sync, copies the server's updated_at values onto the matching local records.
 * updateUpdatedAt moves to the injected dispatcher and passes eight adapters, each with its JSON
 * list from BulkModelFullData, to the generic update helper. That helper finds each local record
 * by its server id, sets updatedAt and saves it.
 */
package com.server.auditor.ssh.client.app.t

import com.google.gson.JsonObject
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.DBAdapter
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter
import com.server.auditor.ssh.client.database.models.DBModel
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Every adapter call runs on the dispatcher given here rather than on the caller's thread.
 */
class ChangeUpdatedAtRepository(
    private val groupDBAdapter: GroupDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter,
    private val telnetConfigDBAdapter: TelnetConfigDBAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val tagHostDBAdapter: TagHostDBAdapter,
    private val snippetHostDBAdapter: SnippetHostDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val portKnockingDBAdapter: PortKnockingDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
    private val chainHostsDBAdapter: ChainHostsDBAdapter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val dispatcher: CoroutineDispatcher
) {
    /** Gives each local record that the server saved anew the server's update time. */
    suspend fun updateUpdatedAt(data: BulkModelFullData) = withContext(dispatcher) {
        // Kinds run one after another in this fixed order. An exception in one stops the rest,
        // leaving earlier kinds already saved and later ones untouched.
        update(groupDBAdapter, data.groups)
        update(hostsDBAdapter, data.hosts)
        update(sshConfigDBAdapter, data.sshConfigs)
        update(telnetConfigDBAdapter, data.telnetConfigs)
        update(snippetDBAdapter, data.snippets)
        update(proxyDBAdapter, data.proxies)
        update(identityDBAdapter, data.sshIdentities)
        update(tagDBAdapter, data.tags)
    }

    /**
     * A null list is skipped just like an empty one.
     */
    private fun <T : DBModel> update(adapter: DBAdapter<T>, records: List<JsonObject>?) {
        // Each record needs a numeric id and a string updated_at member, or the reads throw. A
        // record with no local match is skipped by return@forEach, which goes on to the next
        // record rather than leaving update.
        records?.forEach { record ->
            val item = adapter.getItemByRemoteId(record.get("id").asLong) ?: return@forEach
            // The server's string replaces the local value unconditionally, with no parsing or
            // comparison of the two times.
            item.updatedAt = record.get("updated_at").asString
            adapter.save(item)
        }
    }
}
