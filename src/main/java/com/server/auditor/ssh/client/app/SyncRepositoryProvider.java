package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.AccountRepository;
import com.server.auditor.ssh.client.crypto.ApiService;
import com.server.auditor.ssh.client.crypto.CryptoSettings;
import com.server.auditor.ssh.client.crypto.PasswordChangeUseCase;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.IdentityDBAdapter;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.ProxyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshConfigDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SshKeyDBAdapter;
import com.server.auditor.ssh.client.database.adapters.TagDBAdapter;
import com.server.auditor.ssh.client.synchronization.api.adapters.ChangePasswordConverters;

import v.c0.c.a;

/**
 * Builds AccountRepository from a password-change use case, one converter per synced entity and
 * the matching database adapters. Nothing here comes from ServiceLocator2, so it takes no
 * dispatcher or Gson from the other entries.
 */
final class SyncRepositoryProvider extends v.c0.d.l<AccountRepository> implements a<AccountRepository> {
    public static final SyncRepositoryProvider INSTANCE = new SyncRepositoryProvider();

    SyncRepositoryProvider() {
        super(0);
    }

    @Override
    public final AccountRepository invoke() {
        // A fresh CryptoSettings and ApiService are made for this repository alone and are not
        // handed to any other entry.
        CryptoSettings cryptoSettings = new CryptoSettings(null, null, null, 7, null);
        ApiService apiService = new ApiService(cryptoSettings);
        // Read once. The boolean is copied into the use case, so a later change in TermiusStorage
        // is not seen by this instance.
        boolean isEnabled = TermiusStorage.getInstance().isEnabled();
        PasswordChangeUseCase passwordChangeUseCase = new PasswordChangeUseCase(apiService,
                isEnabled);
        // Ten converters, each new per build: ssh key, identity, host, rule, group, tag, snippet,
        // port knocking, known host and proxy. The eleventh adapter, SshConfigDBAdapter, has no
        // converter.
        ChangePasswordConverters.SshKeyConverter sshKeyConverter = new ChangePasswordConverters.SshKeyConverter();
        ChangePasswordConverters.IdentityConverter identityConverter = new ChangePasswordConverters.IdentityConverter();
        ChangePasswordConverters.HostConverter hostConverter = new ChangePasswordConverters.HostConverter();
        ChangePasswordConverters.RuleConverter ruleConverter = new ChangePasswordConverters.RuleConverter();
        ChangePasswordConverters.GroupConverter groupConverter = new ChangePasswordConverters.GroupConverter();
        ChangePasswordConverters.TagConverter tagConverter = new ChangePasswordConverters.TagConverter();
        ChangePasswordConverters.SnippetConverter snippetConverter = new ChangePasswordConverters.SnippetConverter();
        ChangePasswordConverters.PortKnockingConverter portKnockingConverter =
                new ChangePasswordConverters.PortKnockingConverter();
        ChangePasswordConverters.KnownHostConverter knownHostConverter =
                new ChangePasswordConverters.KnownHostConverter();
        ChangePasswordConverters.ProxyConverter proxyConverter = new ChangePasswordConverters.ProxyConverter();
        // Database adapters come from ServiceLocator, not ServiceLocator2. Each one is fetched
        // with its own getInstance() call.
        SAFactory serviceLocator = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator, "SAFactory.getInstance()");
        SshKeyDBAdapter sshKeyDBAdapter = serviceLocator.getSshKeyDBAdapter();
        v.c0.d.k.b(sshKeyDBAdapter,
                "SAFactory.getInstance().sshKeyDBAdapter");
        SAFactory serviceLocator2 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator2, "SAFactory.getInstance()");
        IdentityDBAdapter identityDBAdapter = serviceLocator2.getIdentityDBAdapter();
        v.c0.d.k.b(identityDBAdapter,
                "SAFactory.getInstance().identityDBAdapter");
        SAFactory serviceLocator3 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator3, "SAFactory.getInstance()");
        HostsDBAdapter hostsDBAdapter = serviceLocator3.getHostDBAdapter();
        v.c0.d.k.b(hostsDBAdapter,
                "SAFactory.getInstance().hostDBAdapter");
        SAFactory serviceLocator4 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator4, "SAFactory.getInstance()");
        PFRulesDBAdapter pfRulesDBAdapter = serviceLocator4.getPfRulesDBAdapter();
        v.c0.d.k.b(pfRulesDBAdapter, "SAFactory.getInstance().pfRulesDBAdapter");
        SAFactory serviceLocator5 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator5, "SAFactory.getInstance()");
        GroupDBAdapter groupDBAdapter = serviceLocator5.getGroupDBAdapter();
        v.c0.d.k.b(groupDBAdapter,
                "SAFactory.getInstance().groupDBAdapter");
        SAFactory serviceLocator6 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator6, "SAFactory.getInstance()");
        TagDBAdapter tagDBAdapter = serviceLocator6.getTagDBAdapter();
        v.c0.d.k.b(tagDBAdapter, "SAFactory.getInstance().tagDBAdapter");
        SAFactory serviceLocator7 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator7, "SAFactory.getInstance()");
        SnippetDBAdapter snippetDBAdapter = serviceLocator7.getSnippetDBAdapter();
        v.c0.d.k.b(snippetDBAdapter,
                "SAFactory.getInstance().snippetDBAdapter");
        SAFactory serviceLocator8 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator8, "SAFactory.getInstance()");
        PortKnockingDBAdapter portKnockingDBAdapter = serviceLocator8.getPortKnockingDBAdapter();
        v.c0.d.k.b(portKnockingDBAdapter,
                "SAFactory.getInstance().portKnockingDBAdapter");
        SAFactory serviceLocator9 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator9, "SAFactory.getInstance()");
        KnownHostsDBAdapter knownHostsDBAdapter = serviceLocator9.getKnownHostsDBAdapter();
        v.c0.d.k.b(knownHostsDBAdapter,
                "SAFactory.getInstance().knownHostsDBAdapter");
        SAFactory serviceLocator10 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator10, "SAFactory.getInstance()");
        ProxyDBAdapter proxyDBAdapter = serviceLocator10.getProxyDBAdapter();
        v.c0.d.k.b(proxyDBAdapter,
                "SAFactory.getInstance().proxyDBAdapter");
        SAFactory serviceLocator11 = SAFactory.getInstance();
        v.c0.d.k.b(serviceLocator11, "SAFactory.getInstance()");
        SshConfigDBAdapter sshConfigDBAdapter = serviceLocator11.getSshConfigDBAdapter();
        v.c0.d.k.b(sshConfigDBAdapter,
                "SAFactory.getInstance().sshConfigDBAdapter");
        // Argument order: use case, then ten converters, then eleven adapters. The adapters follow
        // the same entity order as the converters, with sshConfig last.
        return new AccountRepository(passwordChangeUseCase, sshKeyConverter,
                identityConverter, hostConverter, ruleConverter, groupConverter,
                tagConverter, snippetConverter, portKnockingConverter,
                knownHostConverter, proxyConverter, sshKeyDBAdapter,
                identityDBAdapter, hostsDBAdapter, pfRulesDBAdapter,
                groupDBAdapter, tagDBAdapter, snippetDBAdapter,
                portKnockingDBAdapter, knownHostsDBAdapter, proxyDBAdapter,
                sshConfigDBAdapter);
    }
}
