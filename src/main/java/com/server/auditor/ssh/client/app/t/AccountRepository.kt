/*
 * Gives read access to the local database: each getter returns one kind of record as its adapter's
 * items, typed as List<Any>, so callers that need the model type must cast. Most lists come from
 * adapters passed to the constructor; telnet configs and tag-host links are looked up through the
 * SAFactory singleton on each call. The getters keep no state of their own and can be called in
 * any order.
 */
package com.server.auditor.ssh.client.app.t

import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.crypto.PasswordChangeUseCase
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
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters

/**
 * Every dependency arrives through the constructor except the two adapters read from SAFactory, so
 * replacing a constructor argument does not change what getTelnetConfigs or getTagHosts return.
 */
class AccountRepository(
    private val passwordChangeUseCase: PasswordChangeUseCase,
    private val sshKeyConverter: ChangePasswordConverters.SshKeyConverter,
    private val identityConverter: ChangePasswordConverters.IdentityConverter,
    private val hostConverter: ChangePasswordConverters.HostConverter,
    private val ruleConverter: ChangePasswordConverters.RuleConverter,
    private val groupConverter: ChangePasswordConverters.GroupConverter,
    private val tagConverter: ChangePasswordConverters.TagConverter,
    private val snippetConverter: ChangePasswordConverters.SnippetConverter,
    private val portKnockingConverter: ChangePasswordConverters.PortKnockingConverter,
    private val knownHostConverter: ChangePasswordConverters.KnownHostConverter,
    private val proxyConverter: ChangePasswordConverters.ProxyConverter,
    private val sshKeyDBAdapter: SshKeyDBAdapter,
    private val identityDBAdapter: IdentityDBAdapter,
    private val hostsDBAdapter: HostsDBAdapter,
    private val pfRulesDBAdapter: PFRulesDBAdapter,
    private val groupDBAdapter: GroupDBAdapter,
    private val tagDBAdapter: TagDBAdapter,
    private val snippetDBAdapter: SnippetDBAdapter,
    private val portKnockingDBAdapter: PortKnockingDBAdapter,
    private val knownHostsDBAdapter: KnownHostsDBAdapter,
    private val proxyDBAdapter: ProxyDBAdapter,
    private val sshConfigDBAdapter: SshConfigDBAdapter
) {
    // The local records of each kind, sent with a password recovery.
    fun getHosts(): List<Any> = hostsDBAdapter.items
    fun getGroups(): List<Any> = groupDBAdapter.items
    fun getSshConfigs(): List<Any> = sshConfigDBAdapter.items
    /**
     * SAFactory.getInstance() is called on every use rather than held in a field, so this reads
     * whatever adapter the singleton holds at that moment.
     */
    fun getTelnetConfigs(): List<Any> = SAFactory.getInstance().telnetConfigDBAdapter.items
    fun getIdentities(): List<Any> = identityDBAdapter.items
    fun getSshKeys(): List<Any> = sshKeyDBAdapter.items
    fun getSnippets(): List<Any> = snippetDBAdapter.items
    fun getPortForwardingRules(): List<Any> = pfRulesDBAdapter.items
    fun getTags(): List<Any> = tagDBAdapter.items
    /**
     * Like getTelnetConfigs, this goes through SAFactory rather than an injected adapter.
     */
    fun getTagHosts(): List<Any> = SAFactory.getInstance().tagHostDBAdapter.items
}
