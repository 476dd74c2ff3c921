/*
 * Supplies a default-configured Gson; ServiceLocator2 caches it, so AuthService and
 * NavigationController share one instance.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonProvider extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
