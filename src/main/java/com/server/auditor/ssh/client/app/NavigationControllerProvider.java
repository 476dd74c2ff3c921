/*
 * Builds NavigationController from the sensitive key-value repository in TermiusStorage and the
 * shared Gson; it uses the same repository lookup as CredentialsStoreProvider.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.navigation.NavigationController;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NavigationControllerProvider extends Lambda<NavigationController>
        implements Function0<NavigationController> {
    public static final NavigationControllerProvider INSTANCE = new NavigationControllerProvider();

    NavigationControllerProvider() {
        super(0);
    }

    @Override
    public final NavigationController invoke() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        SensitiveKeyValueRepository sensitiveKeyValueRepository =
                termiusStorage.getSensitiveKeyValueRepository();
        // Like the storage check above, a null here fails immediately with the expression text in
        // the message.
        Intrinsics.checkNotNullExpressionValue(sensitiveKeyValueRepository,
                "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        // Taken from the locator, so this is the cached Gson, not a fresh instance.
        Gson gson = ServiceLocator2.INSTANCE.getGson();
        return new NavigationController(sensitiveKeyValueRepository, gson);
    }
}
