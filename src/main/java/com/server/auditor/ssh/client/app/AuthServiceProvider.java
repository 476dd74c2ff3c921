/*
 * Builds the AuthService entry from three shared locator entries: the api key holder, the
 * background dispatcher and Gson.
 */
package com.server.auditor.ssh.client.app;

import com.server.auditor.ssh.client.app.t.AuthService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthServiceProvider extends Lambda<AuthService> implements Function0<AuthService> {
    public static final AuthServiceProvider INSTANCE = new AuthServiceProvider();

    AuthServiceProvider() {
        super(0);
    }

    @Override
    public final AuthService invoke() {
        ServiceLocator2 serviceLocator = ServiceLocator2.INSTANCE;
        // Each getter creates its entry on first use, so this call may build those three before
        // AuthService itself exists.
        return new AuthService(serviceLocator.getApiKeyHolder(),
                serviceLocator.getBackgroundDispatcher(),
                serviceLocator.getGson());
    }
}
