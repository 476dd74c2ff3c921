package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.t.AccountRepository;
import com.server.auditor.ssh.client.app.t.AuthService;
import com.server.auditor.ssh.client.app.t.ChangeUpdatedAtRepository;
import com.server.auditor.ssh.client.app.t.CredentialsStore;
import com.server.auditor.ssh.client.app.t.GroupRepository;
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo;
import com.server.auditor.ssh.client.app.t.SecurityRepository;
import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileDataRepository;
import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileSettingsRepository;
import com.server.auditor.ssh.client.fragments.userprofile.repositories.UserProfileStateRepository;
import com.server.auditor.ssh.client.navigation.NavigationController;
import com.server.auditor.ssh.client.navigation.Navigator;
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository;
import com.server.auditor.ssh.client.precrypto.repositories.CryptoRegenerateApiRepository;
import com.server.auditor.ssh.client.precrypto.repositories.DevicePasswordRecoveryApiRepository;

import kotlinx.coroutines.g1;

/**
 * Process-wide registry of app services. Each entry is a static field that holds a provider
 * object. Each getter returns that entry's value, cast to the service type. Providers fetch their
 * own dependencies back through these getters.
 */
public final class ServiceLocator2 {
    /**
     * Keep this declared above the static block. Static initializers run in textual order, and
     * providers reach the other entries through INSTANCE.
     */
    public static final ServiceLocator2 INSTANCE = new ServiceLocator2();

    /**
     * The two dispatcher entries are created with a different call from every other entry below.
     */
    private static final v.f backgroundDispatcher;
    private static final v.f ioDispatcher;
    private static final v.f navigator;
    private static final v.f navigationController;
    private static final v.f keyValueRepository;
    private static final v.f groupRepository;
    private static final v.f authService;
    private static final v.f apiKeyHolder;
    private static final v.f credentialsStore;
    /**
     * Several field and getter names do not match the types they hold. For example, syncService
     * holds a SecurityRepository and settingsRepository holds a
     * MigrateToNewCryptoWithPasswordRepo. Go by the getter's return type.
     */
    private static final v.f syncService;
    private static final v.f syncAdapter;
    private static final v.f syncStatus;
    private static final v.f userProfileSettings;
    private static final v.f userProfileData;
    private static final v.f userProfileState;
    private static final v.f syncRepository;
    private static final v.f localRepository;
    private static final v.f syncManager;
    private static final v.f settingsRepository;
    private static final v.f gson;

    static {
        backgroundDispatcher = v.h.b(BackgroundDispatcherProvider.INSTANCE);
        ioDispatcher = v.h.b(IoDispatcherProvider.INSTANCE);

        // Entries depend on each other through the getters, so no entry may need itself, directly
        // or through others, or resolving it would re-enter its own provider. Example chain:
        // navigator needs keyValueRepository, which needs gson.
        navigator = v.h.a(v.k.NONE, NavigatorProvider.INSTANCE);
        navigationController = v.h.a(v.k.NONE, NavigationControllerProvider.INSTANCE);
        keyValueRepository = v.h.a(v.k.NONE, KeyValueRepositoryProvider.INSTANCE);
        groupRepository = v.h.a(v.k.NONE, GroupRepositoryProvider.INSTANCE);
        authService = v.h.a(v.k.NONE, AuthServiceProvider.INSTANCE);
        apiKeyHolder = v.h.a(v.k.NONE, ApiKeyHolderProvider.INSTANCE);
        credentialsStore = v.h.a(v.k.NONE, CredentialsStoreProvider.INSTANCE);
        syncService = v.h.a(v.k.NONE, SyncServiceProvider.INSTANCE);
        syncAdapter = v.h.a(v.k.NONE, SyncAdapterProvider.INSTANCE);
        syncStatus = v.h.a(v.k.NONE, SyncStatusProvider.INSTANCE);
        userProfileSettings = v.h.a(v.k.NONE, UserProfileSettingsProvider.INSTANCE);
        userProfileData = v.h.a(v.k.NONE, UserProfileDataProvider.INSTANCE);
        userProfileState = v.h.a(v.k.NONE, UserProfileStateProvider.INSTANCE);
        syncRepository = v.h.a(v.k.NONE, SyncRepositoryProvider.INSTANCE);
        localRepository = v.h.a(v.k.NONE, LocalRepositoryProvider.INSTANCE);
        syncManager = v.h.a(v.k.NONE, SyncManagerProvider.INSTANCE);
        settingsRepository = v.h.a(v.k.NONE, SettingsRepositoryProvider.INSTANCE);
        gson = v.h.a(v.k.NONE, GsonProvider.INSTANCE);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private ServiceLocator2() {
    }

    /**
     * The executor behind this value has one thread, so work given to it runs one task at a time.
     * Most repositories here take their dispatcher from this entry.
     */
    public final g1 getBackgroundDispatcher() {
        return (g1) backgroundDispatcher.getValue();
    }

    public final g1 getIoDispatcher() {
        return (g1) ioDispatcher.getValue();
    }

    public final Navigator getNavigator() {
        return (Navigator) navigator.getValue();
    }

    public final NavigationController getNavigationController() {
        return (NavigationController) navigationController.getValue();
    }

    public final InAppNotificationsCacheRepository getKeyValueRepository() {
        return (InAppNotificationsCacheRepository) keyValueRepository.getValue();
    }

    public final GroupRepository getGroupRepository() {
        return (GroupRepository) groupRepository.getValue();
    }

    public final AuthService getAuthService() {
        return (AuthService) authService.getValue();
    }

    public final ApiKeyHolder getApiKeyHolder() {
        return (ApiKeyHolder) apiKeyHolder.getValue();
    }

    public final CredentialsStore getCredentialsStore() {
        return (CredentialsStore) credentialsStore.getValue();
    }

    /**
     * Returns a SecurityRepository despite the getter name.
     */
    public final SecurityRepository getSyncService() {
        return (SecurityRepository) syncService.getValue();
    }

    public final DevicePasswordRecoveryApiRepository getSyncAdapter() {
        return (DevicePasswordRecoveryApiRepository) syncAdapter.getValue();
    }

    public final CryptoKeyRepository getSyncStatus() {
        return (CryptoKeyRepository) syncStatus.getValue();
    }

    public final UserProfileSettingsRepository getUserProfileSettings() {
        return (UserProfileSettingsRepository) userProfileSettings.getValue();
    }

    public final UserProfileDataRepository getUserProfileData() {
        return (UserProfileDataRepository) userProfileData.getValue();
    }

    public final UserProfileStateRepository getUserProfileState() {
        return (UserProfileStateRepository) userProfileState.getValue();
    }

    public final AccountRepository getSyncRepository() {
        return (AccountRepository) syncRepository.getValue();
    }

    public final ChangeUpdatedAtRepository getLocalRepository() {
        return (ChangeUpdatedAtRepository) localRepository.getValue();
    }

    public final CryptoRegenerateApiRepository getSyncManager() {
        return (CryptoRegenerateApiRepository) syncManager.getValue();
    }

    public final MigrateToNewCryptoWithPasswordRepo getSettingsRepository() {
        return (MigrateToNewCryptoWithPasswordRepo) settingsRepository.getValue();
    }

    public final Gson getGson() {
        return (Gson) gson.getValue();
    }
}
