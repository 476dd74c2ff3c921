package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.AuthService;
import com.server.auditor.ssh.client.app.t.CredentialsStore;
import com.server.auditor.ssh.client.app.t.GroupRepository;
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.navigation.Navigator;
import com.server.auditor.ssh.client.precrypto.PasswordFlowAnalytics;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import v.c0.c.a;

/**
 * Builds Navigator. Resolving it pulls in four other entries: keyValueRepository, groupRepository,
 * credentialsStore and authService. Through those it also resolves Gson, the api key holder and
 * the background dispatcher.
 */
final class NavigatorProvider extends v.c0.d.l<Navigator> implements a<Navigator> {
    public static final NavigatorProvider INSTANCE = new NavigatorProvider();

    NavigatorProvider() {
        super(0);
    }

    @Override
    public final Navigator invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        InAppNotificationsCacheRepository keyValueRepository = serviceLocator.getKeyValueRepository();
        GroupRepository groupRepository = serviceLocator.getGroupRepository();
        CredentialsStore credentialsStore = serviceLocator.getCredentialsStore();
        // PasswordFlowAnalytics is made new for each build and wraps the AnalyticsTracker
        // singleton. It is not an entry of ServiceLocator2.
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        v.c0.d.k.b(analyticsTracker, "AvoAnalytics.getInstance()");
        PasswordFlowAnalytics passwordFlowAnalytics = new PasswordFlowAnalytics(analyticsTracker);
        AuthService authService = serviceLocator.getAuthService();
        // TermiusStorage itself is passed, not a value read from it.
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        v.c0.d.k.b(termiusStorage, "TermiusStorage.getInstance()");
        return new Navigator(keyValueRepository, groupRepository, credentialsStore,
                passwordFlowAnalytics, authService, termiusStorage);
    }
}
