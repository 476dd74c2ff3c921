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
        ServiceLocator serviceLocator = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator, "SAFactory.getInstance()");
        GroupDBAdapter groupDBAdapter = serviceLocator.getGroupDBAdapter();
        v.c0.d.k.b(groupDBAdapter,
                "SAFactory.getInstance().groupDBAdapter");
        ServiceLocator serviceLocator2 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator2, "SAFactory.getInstance()");
        SshConfigDBAdapter sshConfigDBAdapter = serviceLocator2.getSshConfigDBAdapter();
        v.c0.d.k.b(sshConfigDBAdapter,
                "SAFactory.getInstance().sshConfigDBAdapter");
        ServiceLocator serviceLocator3 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator3, "SAFactory.getInstance()");
        TelnetConfigDBAdapter telnetConfigDBAdapter = serviceLocator3.getTelnetConfigDBAdapter();
        v.c0.d.k.b(telnetConfigDBAdapter,
                "SAFactory.getInstance().telnetConfigDBAdapter");
        ServiceLocator serviceLocator4 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator4, "SAFactory.getInstance()");
        HostsDBAdapter hostsDBAdapter = serviceLocator4.getHostDBAdapter();
        v.c0.d.k.b(hostsDBAdapter,
                "SAFactory.getInstance().hostDBAdapter");
        ServiceLocator serviceLocator5 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator5, "SAFactory.getInstance()");
        IdentityDBAdapter identityDBAdapter = serviceLocator5.getIdentityDBAdapter();
        v.c0.d.k.b(identityDBAdapter,
                "SAFactory.getInstance().identityDBAdapter");
        ServiceLocator serviceLocator6 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator6, "SAFactory.getInstance()");
        PFRulesDBAdapter pfRulesDBAdapter = serviceLocator6.getPfRulesDBAdapter();
        v.c0.d.k.b(pfRulesDBAdapter,
                "SAFactory.getInstance().pfRulesDBAdapter");
        ServiceLocator serviceLocator7 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator7, "SAFactory.getInstance()");
        TagDBAdapter tagDBAdapter = serviceLocator7.getTagDBAdapter();
        v.c0.d.k.b(tagDBAdapter,
                "SAFactory.getInstance().tagDBAdapter");
        ServiceLocator serviceLocator8 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator8, "SAFactory.getInstance()");
        TagHostDBAdapter tagHostDBAdapter = serviceLocator8.getTagHostDBAdapter();
        v.c0.d.k.b(tagHostDBAdapter,
                "SAFactory.getInstance().tagHostDBAdapter");
        ServiceLocator serviceLocator9 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator9, "SAFactory.getInstance()");
        SnippetHostDBAdapter snippetHostDBAdapter = serviceLocator9.getSnippetHostDBAdapter();
        v.c0.d.k.b(snippetHostDBAdapter,
                "SAFactory.getInstance().snippetHostDBAdapter");
        ServiceLocator serviceLocator10 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator10, "SAFactory.getInstance()");
        ProxyDBAdapter proxyDBAdapter = serviceLocator10.getProxyDBAdapter();
        v.c0.d.k.b(proxyDBAdapter,
                "SAFactory.getInstance().proxyDBAdapter");
        ServiceLocator serviceLocator11 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator11, "SAFactory.getInstance()");
        PortKnockingDBAdapter portKnockingDBAdapter = serviceLocator11.getPortKnockingDBAdapter();
        v.c0.d.k.b(portKnockingDBAdapter,
                "SAFactory.getInstance().portKnockingDBAdapter");
        ServiceLocator serviceLocator12 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator12, "SAFactory.getInstance()");
        SnippetDBAdapter snippetDBAdapter = serviceLocator12.getSnippetDBAdapter();
        v.c0.d.k.b(snippetDBAdapter,
                "SAFactory.getInstance().snippetDBAdapter");
        ServiceLocator serviceLocator13 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator13, "SAFactory.getInstance()");
        KnownHostsDBAdapter knownHostsDBAdapter = serviceLocator13.getKnownHostsDBAdapter();
        v.c0.d.k.b(knownHostsDBAdapter,
                "SAFactory.getInstance().knownHostsDBAdapter");
        ServiceLocator serviceLocator14 = ServiceLocator.getInstance();
        v.c0.d.k.b(serviceLocator14, "SAFactory.getInstance()");
        ChainHostsDBAdapter chainHostsDBAdapter = serviceLocator14.getChainHostsDBAdapter();
        v.c0.d.k.b(chainHostsDBAdapter,
                "SAFactory.getInstance().chainHostsDBAdapter");
        ServiceLocator serviceLocator15 = ServiceLocator.getInstance();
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
