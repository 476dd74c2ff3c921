package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Builds MigrateToNewCryptoWithPasswordRepo, which getSettingsRepository returns despite the name.
 * It uses the api key holder, background dispatcher and Gson entries.
 */
final class SettingsRepositoryProvider extends Lambda<MigrateToNewCryptoWithPasswordRepo>
        implements Function0<MigrateToNewCryptoWithPasswordRepo> {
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
