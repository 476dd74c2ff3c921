package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo;

import v.c0.c.a;

/**
 * Builds MigrateToNewCryptoWithPasswordRepo, which getSettingsRepository returns despite the name.
 * It uses the api key holder, background dispatcher and Gson entries.
 */
final class SettingsRepositoryProvider extends v.c0.d.l<MigrateToNewCryptoWithPasswordRepo>
        implements a<MigrateToNewCryptoWithPasswordRepo> {
    public static final SettingsRepositoryProvider INSTANCE = new SettingsRepositoryProvider();

    SettingsRepositoryProvider() {
        super(0);
    }

    @Override
    public final MigrateToNewCryptoWithPasswordRepo invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        return new MigrateToNewCryptoWithPasswordRepo(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}
