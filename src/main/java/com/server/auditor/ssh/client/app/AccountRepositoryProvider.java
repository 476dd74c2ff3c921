/*
 * Assembles a new AccountRepository on every invoke, as a zero-argument Kotlin function object
 * reached through its shared INSTANCE. Each call pairs objects made for that call (crypto
 * settings, API service, password-change use case and converters) with database adapters that
 * SAFactory created when it was initialized and hands to every caller. SAFactory.initialize must
 * have run before the first call. Each adapter lookup is null-checked, so a missing factory throws
 * before any repository is built.
 */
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

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds AccountRepository from a password-change use case, one converter per synced entity and
 * the matching database adapters. Nothing here comes from ServiceLocator2, so it takes no
 * dispatcher or Gson from the other entries.
 */
final class AccountRepositoryProvider extends Lambda<AccountRepository>
        implements Function0<AccountRepository> {
    /**
     * Single shared instance. It holds no state, so every caller can reuse it and each invoke
     * still returns a separate repository.
     */
    public static final AccountRepositoryProvider INSTANCE = new AccountRepositoryProvider();

    /**
     * Arity 0 tells the Kotlin Lambda base that invoke takes no arguments, matching Function0.
     */
    AccountRepositoryProvider() {
        super(0);
    }

    /**
     * Nothing is cached between calls. Two invokes give two repositories with distinct use cases
     * and converters, but with the same adapter objects, as long as SAFactory was not initialized
     * again in between.
     */
    @Override
    public final AccountRepository invoke() {
        // A fresh CryptoSettings and ApiService are made for this repository alone and are not
        // handed to any other entry.
        CryptoSettings cryptoSettings = new CryptoSettings();
        // The API service is built over the settings object from the line above, and nothing else
        // in this method receives that settings object.
        ApiService apiService = new ApiService(cryptoSettings);
        // Read once. The boolean is copied into the use case, so a later change in TermiusStorage
        // is not seen by this instance.
        boolean isEnabled = TermiusStorage.getInstance().isEnabled();
        // The API service reaches AccountRepository only through this use case. It is not passed
        // to the converters or adapters directly.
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
        // This is the last converter. Like the nine above, it is constructed with no arguments and
        // belongs to this build alone.
        ChangePasswordConverters.ProxyConverter proxyConverter = new ChangePasswordConverters.ProxyConverter();
        // Database adapters come from ServiceLocator, not ServiceLocator2. Each one is fetched
        // with its own getInstance() call.
        SAFactory serviceLocator = SAFactory.getInstance();
        // getInstance returns the static field that only SAFactory.initialize sets. Before
        // initialize that field is null, and this check throws with the quoted expression as its
        // message.
        Intrinsics.checkNotNullExpressionValue(serviceLocator, "SAFactory.getInstance()");
        // Adapters are not created here. Each getter returns the field SAFactory filled in its
        // constructor, so every repository and every other caller works on the same adapter object
        // over one shared DbHelper.
        SshKeyDBAdapter sshKeyDBAdapter = serviceLocator.getSshKeyDBAdapter();
        Intrinsics.checkNotNullExpressionValue(sshKeyDBAdapter,
                "SAFactory.getInstance().sshKeyDBAdapter");
        // Each further getInstance call reads the same static field, so all eleven lookups reach
        // one factory unless initialize replaces it while this method runs.
        SAFactory serviceLocator2 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator2, "SAFactory.getInstance()");
        IdentityDBAdapter identityDBAdapter = serviceLocator2.getIdentityDBAdapter();
        Intrinsics.checkNotNullExpressionValue(identityDBAdapter,
                "SAFactory.getInstance().identityDBAdapter");
        SAFactory serviceLocator3 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator3, "SAFactory.getInstance()");
        HostsDBAdapter hostsDBAdapter = serviceLocator3.getHostDBAdapter();
        Intrinsics.checkNotNullExpressionValue(hostsDBAdapter,
                "SAFactory.getInstance().hostDBAdapter");
        SAFactory serviceLocator4 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator4, "SAFactory.getInstance()");
        PFRulesDBAdapter pfRulesDBAdapter = serviceLocator4.getPfRulesDBAdapter();
        // The rule converter pairs with this PFRules adapter. Their names differ, but both sit
        // fourth in their group of constructor arguments.
        Intrinsics.checkNotNullExpressionValue(pfRulesDBAdapter, "SAFactory.getInstance().pfRulesDBAdapter");
        SAFactory serviceLocator5 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator5, "SAFactory.getInstance()");
        GroupDBAdapter groupDBAdapter = serviceLocator5.getGroupDBAdapter();
        Intrinsics.checkNotNullExpressionValue(groupDBAdapter,
                "SAFactory.getInstance().groupDBAdapter");
        SAFactory serviceLocator6 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator6, "SAFactory.getInstance()");
        TagDBAdapter tagDBAdapter = serviceLocator6.getTagDBAdapter();
        Intrinsics.checkNotNullExpressionValue(tagDBAdapter, "SAFactory.getInstance().tagDBAdapter");
        SAFactory serviceLocator7 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator7, "SAFactory.getInstance()");
        SnippetDBAdapter snippetDBAdapter = serviceLocator7.getSnippetDBAdapter();
        Intrinsics.checkNotNullExpressionValue(snippetDBAdapter,
                "SAFactory.getInstance().snippetDBAdapter");
        SAFactory serviceLocator8 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator8, "SAFactory.getInstance()");
        PortKnockingDBAdapter portKnockingDBAdapter = serviceLocator8.getPortKnockingDBAdapter();
        Intrinsics.checkNotNullExpressionValue(portKnockingDBAdapter,
                "SAFactory.getInstance().portKnockingDBAdapter");
        SAFactory serviceLocator9 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator9, "SAFactory.getInstance()");
        KnownHostsDBAdapter knownHostsDBAdapter = serviceLocator9.getKnownHostsDBAdapter();
        Intrinsics.checkNotNullExpressionValue(knownHostsDBAdapter,
                "SAFactory.getInstance().knownHostsDBAdapter");
        SAFactory serviceLocator10 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator10, "SAFactory.getInstance()");
        // Proxy is the tenth entity adapter, matching the tenth converter, so positions one to ten
        // of the converters and adapters pair up by entity.
        ProxyDBAdapter proxyDBAdapter = serviceLocator10.getProxyDBAdapter();
        Intrinsics.checkNotNullExpressionValue(proxyDBAdapter,
                "SAFactory.getInstance().proxyDBAdapter");
        SAFactory serviceLocator11 = SAFactory.getInstance();
        Intrinsics.checkNotNullExpressionValue(serviceLocator11, "SAFactory.getInstance()");
        // This adapter is fetched like the others but has no matching converter, so
        // AccountRepository receives it without a converter partner.
        SshConfigDBAdapter sshConfigDBAdapter = serviceLocator11.getSshConfigDBAdapter();
        Intrinsics.checkNotNullExpressionValue(sshConfigDBAdapter,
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
