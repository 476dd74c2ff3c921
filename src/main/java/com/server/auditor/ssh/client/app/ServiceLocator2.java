/*
 * A process-wide registry of lazily built app services: each lives in a Lazy whose provider runs
 * on the first call to its getter, and every later call returns that same result. Providers call
 * these same static getters for their own needs, so the dependency tree is built on demand, and
 * shared entries such as the api key holder, the background dispatcher and Gson exist once. The
 * two dispatcher entries use Kotlin's default synchronized lazy; all the others use NONE, with no
 * locking, so their first read must not race across threads.
 */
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

public final class ServiceLocator2 {
    /**
     * Providers reach the static getters through this instance; the instance holds no state of its
     * own.
     */
    public static final ServiceLocator2 INSTANCE = new ServiceLocator2();

    /**
     * The fields are raw Lazy, so each getter casts getValue to its declared type; a provider
     * returning another type fails only at that cast.
     */
    private static final Lazy backgroundDispatcher;
    private static final Lazy ioDispatcher;
    private static final Lazy navigator;
    private static final Lazy navigationController;
    private static final Lazy inAppNotificationsCacheRepository;
    private static final Lazy groupRepository;
    private static final Lazy authService;
    private static final Lazy apiKeyHolder;
    private static final Lazy credentialsStore;
    private static final Lazy securityRepository;
    private static final Lazy devicePasswordRecoveryApiRepository;
    private static final Lazy cryptoKeyRepository;
    private static final Lazy userProfileSettings;
    private static final Lazy userProfileData;
    private static final Lazy userProfileState;
    private static final Lazy accountRepository;
    private static final Lazy changeUpdatedAtRepository;
    private static final Lazy cryptoRegenerateApiRepository;
    private static final Lazy migrateToNewCryptoWithPasswordRepo;
    private static final Lazy gson;

    static {
        // The default lazy mode is synchronized, so concurrent first reads of either dispatcher
        // still create only one thread pool.
        backgroundDispatcher = LazyKt.lazy(BackgroundDispatcherProvider.INSTANCE);
        ioDispatcher = LazyKt.lazy(IoDispatcherProvider.INSTANCE);

        // Entries depend on each other through the getters, so no entry may need itself, directly
        // or through others, or resolving it would re-enter its own provider. Example chain:
        // navigator needs inAppNotificationsCacheRepository, which needs gson.
        navigator = LazyKt.lazy(LazyThreadSafetyMode.NONE, NavigatorProvider.INSTANCE);
        // The assignment order here does not matter: no provider runs in this block, only on a
        // later getter call, so gson being assigned last does not affect navigator being assigned
        // first.
        navigationController = LazyKt.lazy(LazyThreadSafetyMode.NONE, NavigationControllerProvider.INSTANCE);
        inAppNotificationsCacheRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, InAppNotificationsCacheRepositoryProvider.INSTANCE);
        groupRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, GroupRepositoryProvider.INSTANCE);
        authService = LazyKt.lazy(LazyThreadSafetyMode.NONE, AuthServiceProvider.INSTANCE);
        // apiKeyHolder is needed by AuthService, GroupRepository and the three user profile
        // repositories; under NONE, two threads reading it first at the same moment could each run
        // its provider.
        apiKeyHolder = LazyKt.lazy(LazyThreadSafetyMode.NONE, ApiKeyHolderProvider.INSTANCE);
        credentialsStore = LazyKt.lazy(LazyThreadSafetyMode.NONE, CredentialsStoreProvider.INSTANCE);
        securityRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, SecurityRepositoryProvider.INSTANCE);
        devicePasswordRecoveryApiRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, DevicePasswordRecoveryApiRepositoryProvider.INSTANCE);
        cryptoKeyRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, CryptoKeyRepositoryProvider.INSTANCE);
        userProfileSettings = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileSettingsProvider.INSTANCE);
        userProfileData = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileDataProvider.INSTANCE);
        userProfileState = LazyKt.lazy(LazyThreadSafetyMode.NONE, UserProfileStateProvider.INSTANCE);
        accountRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, AccountRepositoryProvider.INSTANCE);
        changeUpdatedAtRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, ChangeUpdatedAtRepositoryProvider.INSTANCE);
        cryptoRegenerateApiRepository = LazyKt.lazy(LazyThreadSafetyMode.NONE, CryptoRegenerateApiRepositoryProvider.INSTANCE);
        migrateToNewCryptoWithPasswordRepo = LazyKt.lazy(LazyThreadSafetyMode.NONE, MigrateToNewCryptoWithPasswordRepoProvider.INSTANCE);
        gson = LazyKt.lazy(LazyThreadSafetyMode.NONE, GsonProvider.INSTANCE);
    }

    /**
     * The private constructor leaves INSTANCE as the only instance.
     */
    private ServiceLocator2() {
    }

    public static ExecutorCoroutineDispatcher getBackgroundDispatcher() {
        // The first call creates the single-thread pool; every later call returns the same
        // dispatcher.
        return (ExecutorCoroutineDispatcher) backgroundDispatcher.getValue();
    }

    public static ExecutorCoroutineDispatcher getIoDispatcher() {
        return (ExecutorCoroutineDispatcher) ioDispatcher.getValue();
    }

    public static Navigator getNavigator() {
        // The first call builds Navigator and, through NavigatorProvider, whichever of its
        // dependencies are not built yet; later calls return that same Navigator.
        return (Navigator) navigator.getValue();
    }

    public static NavigationController getNavigationController() {
        return (NavigationController) navigationController.getValue();
    }

    public static InAppNotificationsCacheRepository getInAppNotificationsCacheRepository() {
        return (InAppNotificationsCacheRepository) inAppNotificationsCacheRepository.getValue();
    }

    public static GroupRepository getGroupRepository() {
        // For example, calling this and then getAuthService builds the holder and the dispatcher
        // during the first call; the second call reuses them and builds only Gson and AuthService.
        return (GroupRepository) groupRepository.getValue();
    }

    public static AuthService getAuthService() {
        return (AuthService) authService.getValue();
    }

    public static ApiKeyHolder getApiKeyHolder() {
        // The holder is cached, but the ApiKeyProvider function it was given reads TermiusStorage
        // again each time that function is invoked.
        return (ApiKeyHolder) apiKeyHolder.getValue();
    }

    public static CredentialsStore getCredentialsStore() {
        return (CredentialsStore) credentialsStore.getValue();
    }

    /**
     * Like the getters above, each getter from here on returns what its provider built on the
     * first call, cast to the declared type.
     */
    public static SecurityRepository getSecurityRepository() {
        return (SecurityRepository) securityRepository.getValue();
    }

    public static DevicePasswordRecoveryApiRepository getDevicePasswordRecoveryApiRepository() {
        return (DevicePasswordRecoveryApiRepository) devicePasswordRecoveryApiRepository.getValue();
    }

    public static CryptoKeyRepository getCryptoKeyRepository() {
        return (CryptoKeyRepository) cryptoKeyRepository.getValue();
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

    public static AccountRepository getAccountRepository() {
        return (AccountRepository) accountRepository.getValue();
    }

    public static ChangeUpdatedAtRepository getChangeUpdatedAtRepository() {
        return (ChangeUpdatedAtRepository) changeUpdatedAtRepository.getValue();
    }

    public static CryptoRegenerateApiRepository getCryptoRegenerateApiRepository() {
        return (CryptoRegenerateApiRepository) cryptoRegenerateApiRepository.getValue();
    }

    public static MigrateToNewCryptoWithPasswordRepo getMigrateToNewCryptoWithPasswordRepo() {
        return (MigrateToNewCryptoWithPasswordRepo) migrateToNewCryptoWithPasswordRepo.getValue();
    }

    public static Gson getGson() {
        // This is the single Gson that AuthService and NavigationController were given when they
        // were built.
        return (Gson) gson.getValue();
    }
}
