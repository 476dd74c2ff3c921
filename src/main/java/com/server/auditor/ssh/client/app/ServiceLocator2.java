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

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;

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
    private static final Lazy backgroundDispatcher;
    private static final Lazy ioDispatcher;
    private static final Lazy navigator;
    private static final Lazy navigationController;
    private static final Lazy keyValueRepository;
    private static final Lazy groupRepository;
    private static final Lazy authService;
    private static final Lazy apiKeyHolder;
    private static final Lazy credentialsStore;
    /**
     * Several field and getter names do not match the types they hold. For example, syncService
     * holds a SecurityRepository and settingsRepository holds a
     * MigrateToNewCryptoWithPasswordRepo. Go by the getter's return type.
     */
    private static final Lazy syncService;
    private static final Lazy syncAdapter;
    private static final Lazy syncStatus;
    private static final Lazy userProfileSettings;
    private static final Lazy userProfileData;
    private static final Lazy userProfileState;
    private static final Lazy syncRepository;
    private static final Lazy localRepository;
    private static final Lazy syncManager;
    private static final Lazy settingsRepository;
    private static final Lazy gson;

    static {
        backgroundDispatcher = LazyKt.lazy(BackgroundDispatcherProvider.INSTANCE);
        ioDispatcher = LazyKt.lazy(IoDispatcherProvider.INSTANCE);

        // Entries depend on each other through the getters, so no entry may need itself, directly
        // or through others, or resolving it would re-enter its own provider. Example chain:
        // navigator needs keyValueRepository, which needs gson.
        navigator = LazyKt.lazy(LazyThreadSafetyMode.NONE, NavigatorProvider.INSTANCE);
        navigationController = LazyKt.lazy(LazyThreadSafetyMode.NONE, NavigationControllerProvider.INSTANCE);
        keyValueRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, KeyValueRepositoryProvider.INSTANCE);
        groupRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, GroupRepositoryProvider.INSTANCE);
        authService = LazyKt.lazy(LazyThreadSafetyMode.NONE, AuthServiceProvider.INSTANCE);
        apiKeyHolder = LazyKt.lazy(LazyThreadSafetyMode.NONE, ApiKeyHolderProvider.INSTANCE);
        credentialsStore = LazyKt.lazy(LazyThreadSafetyMode.NONE, CredentialsStoreProvider.INSTANCE);
        syncService = LazyKt.lazy(LazyThreadSafetyMode.NONE, SyncServiceProvider.INSTANCE);
        syncAdapter = LazyKt.lazy(LazyThreadSafetyMode.NONE, SyncAdapterProvider.INSTANCE);
        syncStatus = LazyKt.lazy(LazyThreadSafetyMode.NONE, SyncStatusProvider.INSTANCE);
        userProfileSettings = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileSettingsProvider.INSTANCE);
        userProfileData = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileDataProvider.INSTANCE);
        userProfileState = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileStateProvider.INSTANCE);
        syncRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, SyncRepositoryProvider.INSTANCE);
        localRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, LocalRepositoryProvider.INSTANCE);
        syncManager = LazyKt.lazy(LazyThreadSafetyMode.NONE, SyncManagerProvider.INSTANCE);
        settingsRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, SettingsRepositoryProvider.INSTANCE);
        gson = LazyKt.lazy(LazyThreadSafetyMode.NONE, GsonProvider.INSTANCE);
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
    public static ExecutorCoroutineDispatcher getBackgroundDispatcher() {
        return (ExecutorCoroutineDispatcher) backgroundDispatcher.getValue();
    }

    public static ExecutorCoroutineDispatcher getIoDispatcher() {
        return (ExecutorCoroutineDispatcher) ioDispatcher.getValue();
    }

    public static Navigator getNavigator() {
        return (Navigator) navigator.getValue();
    }

    public static NavigationController getNavigationController() {
        return (NavigationController) navigationController.getValue();
    }

    public static InAppNotificationsCacheRepository getKeyValueRepository() {
        return (InAppNotificationsCacheRepository) keyValueRepository.getValue();
    }

    public static GroupRepository getGroupRepository() {
        return (GroupRepository) groupRepository.getValue();
    }

    public static AuthService getAuthService() {
        return (AuthService) authService.getValue();
    }

    public static ApiKeyHolder getApiKeyHolder() {
        return (ApiKeyHolder) apiKeyHolder.getValue();
    }

    public static CredentialsStore getCredentialsStore() {
        return (CredentialsStore) credentialsStore.getValue();
    }

    /**
     * Returns a SecurityRepository despite the getter name.
     */
    public static SecurityRepository getSyncService() {
        return (SecurityRepository) syncService.getValue();
    }

    public static DevicePasswordRecoveryApiRepository getSyncAdapter() {
        return (DevicePasswordRecoveryApiRepository) syncAdapter.getValue();
    }

    public static CryptoKeyRepository getSyncStatus() {
        return (CryptoKeyRepository) syncStatus.getValue();
    }

    public static UserProfileSettingsRepository getUserProfileSettings() {
        return (UserProfileSettingsRepository) userProfileSettings.getValue();
    }

    public static UserProfileDataRepository getUserProfileData() {
        return (UserProfileDataRepository) userProfileData.getValue();
    }

    public static UserProfileStateRepository getUserProfileState() {
        return (UserProfileStateRepository) userProfileState.getValue();
    }

    public static AccountRepository getSyncRepository() {
        return (AccountRepository) syncRepository.getValue();
    }

    public static ChangeUpdatedAtRepository getLocalRepository() {
        return (ChangeUpdatedAtRepository) localRepository.getValue();
    }

    public static CryptoRegenerateApiRepository getSyncManager() {
        return (CryptoRegenerateApiRepository) syncManager.getValue();
    }

    public static MigrateToNewCryptoWithPasswordRepo getSettingsRepository() {
        return (MigrateToNewCryptoWithPasswordRepo) settingsRepository.getValue();
    }

    public static Gson getGson() {
        return (Gson) gson.getValue();
    }
}
