package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.ChangeUpdatedAtRepository;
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
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagHostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TelnetConfigDBAdapter;

import kotlinx.coroutines.c0;
import kotlinx.coroutines.x0;

import v.c0.c.a;

/**
 * Builds ChangeUpdatedAtRepository over fifteen database adapters from ServiceLocator plus a
 * dispatcher. The adapters include TagHost, SnippetHost, ChainHosts and TelnetConfig alongside the
 * entity adapters.
 */
final class LocalRepositoryProvider extends v.c0.d.l<ChangeUpdatedAtRepository>
        implements a<ChangeUpdatedAtRepository> {
    public static final LocalRepositoryProvider INSTANCE = new LocalRepositoryProvider();

    LocalRepositoryProvider() {
        super(0);
    }

    @Override
    public final ChangeUpdatedAtRepository invoke() {
        // The lookup order here matches the constructor's parameter order. A new adapter should be
        // added at the same position in both places.
        SAFactory serviceLocator = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator, "SAFactory.getInstance()");
        GroupDBAdapter groupDBAdapter = serviceLocator.getGroupDBAdapter();
        v.c0.d.k.b(groupDBAdapter,
                "SAFactory.getInstance().groupDBAdapter");
        SAFactory serviceLocator2 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator2, "SAFactory.getInstance()");
        SshConfigDBAdapter sshConfigDBAdapter = serviceLocator2.getSshConfigDBAdapter();
        v.c0.d.k.b(sshConfigDBAdapter,
                "SAFactory.getInstance().sshConfigDBAdapter");
        SAFactory serviceLocator3 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator3, "SAFactory.getInstance()");
        TelnetConfigDBAdapter telnetConfigDBAdapter = serviceLocator3.getTelnetConfigDBAdapter();
        v.c0.d.k.b(telnetConfigDBAdapter,
                "SAFactory.getInstance().telnetConfigDBAdapter");
        SAFactory serviceLocator4 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator4, "SAFactory.getInstance()");
        HostsDBAdapter hostsDBAdapter = serviceLocator4.getHostDBAdapter();
        v.c0.d.k.b(hostsDBAdapter,
                "SAFactory.getInstance().hostDBAdapter");
        SAFactory serviceLocator5 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator5, "SAFactory.getInstance()");
        IdentityDBAdapter identityDBAdapter = serviceLocator5.getIdentityDBAdapter();
        v.c0.d.k.b(identityDBAdapter,
                "SAFactory.getInstance().identityDBAdapter");
        SAFactory serviceLocator6 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator6, "SAFactory.getInstance()");
        PFRulesDBAdapter pfRulesDBAdapter = serviceLocator6.getPfRulesDBAdapter();
        v.c0.d.k.b(pfRulesDBAdapter,
                "SAFactory.getInstance().pfRulesDBAdapter");
        SAFactory serviceLocator7 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator7, "SAFactory.getInstance()");
        TagDBAdapter tagDBAdapter = serviceLocator7.getTagDBAdapter();
        v.c0.d.k.b(tagDBAdapter,
                "SAFactory.getInstance().tagDBAdapter");
        SAFactory serviceLocator8 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator8, "SAFactory.getInstance()");
        TagHostDBAdapter tagHostDBAdapter = serviceLocator8.getTagHostDBAdapter();
        v.c0.d.k.b(tagHostDBAdapter,
                "SAFactory.getInstance().tagHostDBAdapter");
        SAFactory serviceLocator9 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator9, "SAFactory.getInstance()");
        SnippetHostDBAdapter snippetHostDBAdapter = serviceLocator9.getSnippetHostDBAdapter();
        v.c0.d.k.b(snippetHostDBAdapter,
                "SAFactory.getInstance().snippetHostDBAdapter");
        SAFactory serviceLocator10 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator10, "SAFactory.getInstance()");
        ProxyDBAdapter proxyDBAdapter = serviceLocator10.getProxyDBAdapter();
        v.c0.d.k.b(proxyDBAdapter,
                "SAFactory.getInstance().proxyDBAdapter");
        SAFactory serviceLocator11 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator11, "SAFactory.getInstance()");
        PortKnockingDBAdapter portKnockingDBAdapter = serviceLocator11.getPortKnockingDBAdapter();
        v.c0.d.k.b(portKnockingDBAdapter,
                "SAFactory.getInstance().portKnockingDBAdapter");
        SAFactory serviceLocator12 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator12, "SAFactory.getInstance()");
        SnippetDBAdapter snippetDBAdapter = serviceLocator12.getSnippetDBAdapter();
        v.c0.d.k.b(snippetDBAdapter,
                "SAFactory.getInstance().snippetDBAdapter");
        SAFactory serviceLocator13 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator13, "SAFactory.getInstance()");
        KnownHostsDBAdapter knownHostsDBAdapter = serviceLocator13.getKnownHostsDBAdapter();
        v.c0.d.k.b(knownHostsDBAdapter,
                "SAFactory.getInstance().knownHostsDBAdapter");
        SAFactory serviceLocator14 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator14, "SAFactory.getInstance()");
        ChainHostsDBAdapter chainHostsDBAdapter = serviceLocator14.getChainHostsDBAdapter();
        v.c0.d.k.b(chainHostsDBAdapter,
                "SAFactory.getInstance().chainHostsDBAdapter");
        SAFactory serviceLocator15 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator15, "SAFactory.getInstance()");
        SshKeyDBAdapter sshKeyDBAdapter = serviceLocator15.getSshKeyDBAdapter();
        v.c0.d.k.b(sshKeyDBAdapter,
                "SAFactory.getInstance().sshKeyDBAdapter");
        // This dispatcher comes from kotlinx.coroutines, not from ServiceLocator2. This repository
        // therefore does not use the single-thread background or io executors.
        c0 dispatcher = x0.b();
        // Fifteen adapters, then the dispatcher last. The telnet config, tag-host, snippet-host
        // and chain-host adapters appear here but not in AccountRepository.
        return new ChangeUpdatedAtRepository(groupDBAdapter, sshConfigDBAdapter,
                telnetConfigDBAdapter, hostsDBAdapter, identityDBAdapter,
                pfRulesDBAdapter, tagDBAdapter, tagHostDBAdapter,
                snippetHostDBAdapter, proxyDBAdapter, portKnockingDBAdapter,
                snippetDBAdapter, knownHostsDBAdapter, chainHostsDBAdapter,
                sshKeyDBAdapter, dispatcher);
    }
}
