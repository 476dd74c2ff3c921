/*
 * Assembles a Navigator from four locator entries, a fresh PasswordFlowAnalytics that wraps the
 * analytics tracker singleton, and the TermiusStorage singleton.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.AuthService;
import com.server.auditor.ssh.client.app.t.CredentialsStore;
import com.server.auditor.ssh.client.app.t.GroupRepository;
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository;
import com.server.auditor.ssh.client.navigation.Navigator;
import com.server.auditor.ssh.client.precrypto.PasswordFlowAnalytics;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds Navigator. Resolving it pulls in four other entries: inAppNotificationsCacheRepository, groupRepository,
 * credentialsStore and authService. Through those it also resolves Gson, the api key holder and
 * the background dispatcher.
 */
final class NavigatorProvider extends Lambda<Navigator> implements Function0<Navigator> {
    public static final NavigatorProvider INSTANCE = new NavigatorProvider();

    NavigatorProvider() {
        super(0);
    }

    @Override
    public final Navigator invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // On the first run these getters build their entries in the order written here, and each
        // reuses any holder, dispatcher or Gson that is already built.
        InAppNotificationsCacheRepository inAppNotificationsCacheRepository = serviceLocator.getInAppNotificationsCacheRepository();
        GroupRepository groupRepository = serviceLocator.getGroupRepository();
        CredentialsStore credentialsStore = serviceLocator.getCredentialsStore();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        Intrinsics.checkNotNullExpressionValue(analyticsTracker, "AvoAnalytics.getInstance()");
        // PasswordFlowAnalytics is not a locator entry, so a new one is made each time this
        // provider runs; the lazy navigator entry keeps only the first.
        PasswordFlowAnalytics passwordFlowAnalytics = new PasswordFlowAnalytics(analyticsTracker);
        // By now the holder and dispatcher exist, built for groupRepository, so resolving
        // authService adds at most Gson and the service itself.
        AuthService authService = serviceLocator.getAuthService();
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // A null storage fails here, before Navigator is constructed.
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        return new Navigator(inAppNotificationsCacheRepository, groupRepository, credentialsStore,
                passwordFlowAnalytics, authService, termiusStorage);
    }
}
