/*
 * Holds one process-wide factory that owns a single DbHelper, seventeen database adapters built
 * over it, and three further objects built from those adapters. initialize creates the factory and
 * replaces any earlier one. getInstance returns whatever was stored last, or null before the first
 * initialize. The getters hand out the same objects for the life of a factory, so every caller
 * shares them, and clearDatabase works on the helper behind all of them.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;

import com.server.auditor.ssh.client.database.DbHelper;
import com.server.auditor.ssh.client.database.adapters.ChainHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigIdentityDBAdapter;
import com.server.auditor.ssh.client.synchronization.SyncManager;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.HostApiAdapter;

/**
 * The app's service factory: the local database adapters and the services built over them.
 */
public final class SAFactory {
    /**
     * Null until initialize runs. Each initialize call overwrites it, and objects taken from an
     * older factory keep pointing at that factory's DbHelper.
     */
    private static SAFactory instance;

    /**
     * Every adapter below is constructed over this one helper.
     */
    private final DbHelper dbHelper;
    private final GroupDBAdapter groupDBAdapter;
    private final HostsDBAdapter hostDBAdapter;
    private final SshConfigDBAdapter sshConfigDBAdapter;
    private final TelnetConfigDBAdapter telnetConfigDBAdapter;
    private final IdentityDBAdapter identityDBAdapter;
    private final SshConfigIdentityDBAdapter sshConfigIdentityDBAdapter;
    private final TelnetConfigIdentityDBAdapter telnetConfigIdentityDBAdapter;
    private final SshKeyDBAdapter sshKeyDBAdapter;
    private final ProxyDBAdapter proxyDBAdapter;
    private final SnippetDBAdapter snippetDBAdapter;
    private final SnippetHostDBAdapter snippetHostDBAdapter;
    private final PortKnockingDBAdapter portKnockingDBAdapter;
    private final PFRulesDBAdapter pfRulesDBAdapter;
    private final TagDBAdapter tagDBAdapter;
    private final TagHostDBAdapter tagHostDBAdapter;
    private final KnownHostsDBAdapter knownHostsDBAdapter;
    private final ChainHostsDBAdapter chainHostsDBAdapter;
    /**
     * Built from the group and host adapters only, not from a helper of its own.
     */
    private final SyncServiceHelper syncServiceHelper;
    private final HostApiAdapter hostApiAdapter;
    private final SyncManager syncManager;

    /**
     * Private, so the only construction path is initialize. The helper is made first because every
     * adapter takes it. The last three objects each use fields assigned above them, so they must
     * stay after those fields.
     */
    private SAFactory(Context context) {
        dbHelper = new DbHelper(context);
        groupDBAdapter = new GroupDBAdapter(dbHelper);
        hostDBAdapter = new HostsDBAdapter(dbHelper);
        sshConfigDBAdapter = new SshConfigDBAdapter(dbHelper);
        telnetConfigDBAdapter = new TelnetConfigDBAdapter(dbHelper);
        identityDBAdapter = new IdentityDBAdapter(dbHelper);
        sshConfigIdentityDBAdapter = new SshConfigIdentityDBAdapter(dbHelper);
        telnetConfigIdentityDBAdapter = new TelnetConfigIdentityDBAdapter(dbHelper);
        sshKeyDBAdapter = new SshKeyDBAdapter(dbHelper);
        proxyDBAdapter = new ProxyDBAdapter(dbHelper);
        snippetDBAdapter = new SnippetDBAdapter(dbHelper);
        snippetHostDBAdapter = new SnippetHostDBAdapter(dbHelper);
        portKnockingDBAdapter = new PortKnockingDBAdapter(dbHelper);
        pfRulesDBAdapter = new PFRulesDBAdapter(dbHelper);
        tagDBAdapter = new TagDBAdapter(dbHelper);
        tagHostDBAdapter = new TagHostDBAdapter(dbHelper);
        knownHostsDBAdapter = new KnownHostsDBAdapter(dbHelper);
        chainHostsDBAdapter = new ChainHostsDBAdapter(dbHelper);
        // The sync helper receives the group and host adapters, so it works on the same objects
        // the getters return.
        syncServiceHelper = new SyncServiceHelper(groupDBAdapter, hostDBAdapter);
        hostApiAdapter = new HostApiAdapter(hostDBAdapter);
        // The sync manager is built over the helper from the line above, not over any adapter
        // directly.
        syncManager = new SyncManager(syncServiceHelper);
    }

    /**
     * Package-private, so only classes in this package can call it. A second call builds a whole
     * new helper and adapter set instead of reusing the existing one.
     */
    static void initialize(Context context) {
        instance = new SAFactory(context);
    }

    /**
     * There is no lazy creation. Before initialize this returns null, which the providers' null
     * checks turn into an exception.
     */
    public static SAFactory getInstance() {
        return instance;
    }

    /** Deletes the account's records from the local database. */
    public void clearDatabase() {
        // Delegates to the helper shared by every adapter of this factory. The adapter objects
        // themselves are not recreated.
        dbHelper.clearAll();
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return groupDBAdapter;
    }

    public HostsDBAdapter getHostDBAdapter() {
        return hostDBAdapter;
    }

    public SshConfigDBAdapter getSshConfigDBAdapter() {
        return sshConfigDBAdapter;
    }

    public TelnetConfigDBAdapter getTelnetConfigDBAdapter() {
        return telnetConfigDBAdapter;
    }

    public IdentityDBAdapter getIdentityDBAdapter() {
        return identityDBAdapter;
    }

    /**
     * Returned only by this getter. The objects built at the end of the constructor are not given
     * it.
     */
    public SshConfigIdentityDBAdapter getSshConfigIdentityDBAdapter() {
        return sshConfigIdentityDBAdapter;
    }

    public TelnetConfigIdentityDBAdapter getTelnetConfigIdentityDBAdapter() {
        return telnetConfigIdentityDBAdapter;
    }

    public SshKeyDBAdapter getSshKeyDBAdapter() {
        return sshKeyDBAdapter;
    }

    public ProxyDBAdapter getProxyDBAdapter() {
        return proxyDBAdapter;
    }

    public SnippetDBAdapter getSnippetDBAdapter() {
        return snippetDBAdapter;
    }

    public SnippetHostDBAdapter getSnippetHostDBAdapter() {
        return snippetHostDBAdapter;
    }

    public PortKnockingDBAdapter getPortKnockingDBAdapter() {
        return portKnockingDBAdapter;
    }

    public PFRulesDBAdapter getPfRulesDBAdapter() {
        return pfRulesDBAdapter;
    }

    public TagDBAdapter getTagDBAdapter() {
        return tagDBAdapter;
    }

    public TagHostDBAdapter getTagHostDBAdapter() {
        return tagHostDBAdapter;
    }

    public KnownHostsDBAdapter getKnownHostsDBAdapter() {
        return knownHostsDBAdapter;
    }

    public ChainHostsDBAdapter getChainHostsDBAdapter() {
        return chainHostsDBAdapter;
    }

    /**
     * The host API adapter wraps the same host adapter that getHostDBAdapter returns.
     */
    public HostApiAdapter getHostApiAdapter() {
        return hostApiAdapter;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    public SyncManager getSyncManager() {
        return syncManager;
    }
}
