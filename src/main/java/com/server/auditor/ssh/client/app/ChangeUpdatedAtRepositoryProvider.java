/*
 * Assembles a new ChangeUpdatedAtRepository on each invoke from fifteen database adapters taken
 * from the SAFactory singleton and the shared coroutine IO dispatcher. Every adapter is the single
 * instance SAFactory built over its DbHelper, so this repository works on the same objects as
 * AccountRepository and any other caller. The singleton must be initialized before the first call,
 * because every lookup is null-checked and throws when SAFactory.getInstance() gives null. No
 * objects are created per call apart from the repository itself.
 */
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

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds ChangeUpdatedAtRepository over fifteen database adapters from ServiceLocator plus a
 * dispatcher. The adapters include TagHost, SnippetHost, ChainHosts and TelnetConfig alongside the
 * entity adapters.
 */
final class ChangeUpdatedAtRepositoryProvider extends Lambda<ChangeUpdatedAtRepository>
        implements Function0<ChangeUpdatedAtRepository> {
    /**
     * Stateless shared instance. Callers reuse it, while each invoke still yields a distinct
     * repository.
     */
    public static final ChangeUpdatedAtRepositoryProvider INSTANCE = new ChangeUpdatedAtRepositoryProvider();

    /**
     * Arity 0 for the Kotlin Lambda base, matching Function0's no-argument invoke.
     */
    ChangeUpdatedAtRepositoryProvider() {
        super(0);
    }

    /**
     * No result is cached here. Calling invoke twice builds two repositories over identical
     * adapter and dispatcher objects, unless SAFactory was re-initialized between the calls.
     */
    @Override
    public final ChangeUpdatedAtRepository invoke() {
        // The lookup order here matches the constructor's parameter order. A new adapter should be
        // added at the same position in both places.
        SAFactory serviceLocator = SAFactory.getInstance();
        // The factory is null until SAFactory.initialize runs. In that case the check throws and
        // names the expression in its message, so no partly built repository escapes.
        Intrinsics.checkNotNullExpressionValue(serviceLocator, "SAFactory.getInstance()");
        // This sequence differs from SAFactory's field order; for example, telnet config comes
        // before hosts here. It therefore cannot be copied from the factory's declarations.
        GroupDBAdapter groupDBAdapter = serviceLocator.getGroupDBAdapter();
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter,
                "SAFactory.getInstance().groupDBAdapter");
        SAFactory serviceLocator2 = SAFactory.getInstance();
        // Each getInstance call reads one static field, so the fifteen lookups return the same
        // factory unless SAFactory.initialize runs at the same time on another thread.
        Intrinsics.checkNotNullExpressionValue(serviceLocator2, "SAFactory.getInstance()");
        SshConfigDBAdapter sshConfigDBAdapter = serviceLocator2.getSshConfigDBAdapter();
        Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter,
                "SAFactory.getInstance().sshConfigDBAdapter");
        SAFactory serviceLocator3 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator3, "SAFactory.getInstance()");
        TelnetConfigDBAdapter telnetConfigDBAdapter = serviceLocator3.getTelnetConfigDBAdapter();
        Intrinsics.checkNotNullExpressionValue(telnetConfigDBAdapter,
                "SAFactory.getInstance().telnetConfigDBAdapter");
        SAFactory serviceLocator4 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator4, "SAFactory.getInstance()");
        HostsDBAdapter hostsDBAdapter = serviceLocator4.getHostDBAdapter();
        Intrinsics.checkNotNullExpressionValue(hostsDBAdapter,
                "SAFactory.getInstance().hostDBAdapter");
        SAFactory serviceLocator5 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator5, "SAFactory.getInstance()");
        IdentityDBAdapter identityDBAdapter = serviceLocator5.getIdentityDBAdapter();
        Intrinsics.checkNotNullExpressionValue(identityDBAdapter,
                "SAFactory.getInstance().identityDBAdapter");
        SAFactory serviceLocator6 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator6, "SAFactory.getInstance()");
        PFRulesDBAdapter pfRulesDBAdapter = serviceLocator6.getPfRulesDBAdapter();
        Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter,
                "SAFactory.getInstance().pfRulesDBAdapter");
        SAFactory serviceLocator7 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator7, "SAFactory.getInstance()");
        TagDBAdapter tagDBAdapter = serviceLocator7.getTagDBAdapter();
        Intrinsics.checkNotNullExpressionValue(tagDBAdapter,
                "SAFactory.getInstance().tagDBAdapter");
        SAFactory serviceLocator8 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator8, "SAFactory.getInstance()");
        // The tag-host and snippet-host adapters come from the same factory and the same DbHelper
        // as the tag, snippet and host adapters.
        TagHostDBAdapter tagHostDBAdapter = serviceLocator8.getTagHostDBAdapter();
        Intrinsics.checkNotNullExpressionValue(tagHostDBAdapter,
                "SAFactory.getInstance().tagHostDBAdapter");
        SAFactory serviceLocator9 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator9, "SAFactory.getInstance()");
        SnippetHostDBAdapter snippetHostDBAdapter = serviceLocator9.getSnippetHostDBAdapter();
        Intrinsics.checkNotNullExpressionValue(snippetHostDBAdapter,
                "SAFactory.getInstance().snippetHostDBAdapter");
        SAFactory serviceLocator10 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator10, "SAFactory.getInstance()");
        // Proxy and port knocking sit tenth and eleventh here, while AccountRepository takes them
        // in the opposite relative order. Each constructor needs its own sequence.
        ProxyDBAdapter proxyDBAdapter = serviceLocator10.getProxyDBAdapter();
        Intrinsics.checkNotNullExpressionValue(proxyDBAdapter,
                "SAFactory.getInstance().proxyDBAdapter");
        SAFactory serviceLocator11 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator11, "SAFactory.getInstance()");
        PortKnockingDBAdapter portKnockingDBAdapter = serviceLocator11.getPortKnockingDBAdapter();
        Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter,
                "SAFactory.getInstance().portKnockingDBAdapter");
        SAFactory serviceLocator12 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator12, "SAFactory.getInstance()");
        // Snippet comes twelfth, well after snippet-host at ninth, so related adapters are not
        // grouped together in this list.
        SnippetDBAdapter snippetDBAdapter = serviceLocator12.getSnippetDBAdapter();
        Intrinsics.checkNotNullExpressionValue(snippetDBAdapter,
                "SAFactory.getInstance().snippetDBAdapter");
        SAFactory serviceLocator13 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator13, "SAFactory.getInstance()");
        KnownHostsDBAdapter knownHostsDBAdapter = serviceLocator13.getKnownHostsDBAdapter();
        Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter,
                "SAFactory.getInstance().knownHostsDBAdapter");
        SAFactory serviceLocator14 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator14, "SAFactory.getInstance()");
        ChainHostsDBAdapter chainHostsDBAdapter = serviceLocator14.getChainHostsDBAdapter();
        Intrinsics.checkNotNullExpressionValue(chainHostsDBAdapter,
                "SAFactory.getInstance().chainHostsDBAdapter");
        SAFactory serviceLocator15 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator15, "SAFactory.getInstance()");
        // SshKey is the fifteenth and last adapter. Of the seventeen adapters SAFactory holds,
        // only the ssh config identity and telnet config identity adapters are not fetched here.
        SshKeyDBAdapter sshKeyDBAdapter = serviceLocator15.getSshKeyDBAdapter();
        Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter,
                "SAFactory.getInstance().sshKeyDBAdapter");
        // This dispatcher comes from kotlinx.coroutines, not from ServiceLocator2. This repository
        // therefore does not use the single-thread background or io executors.
        CoroutineDispatcher dispatcher = Dispatchers.getIO();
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
