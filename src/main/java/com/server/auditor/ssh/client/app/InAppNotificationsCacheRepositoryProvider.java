/*
 * Creates a separate notifications cache object each time it is invoked. TermiusStorage must
 * already hold an instance with a sensitive repository; otherwise the null checks throw before
 * anything is built.
 */
package com.server.auditor.ssh.client.app;

import com.google.gson.Gson;
import com.server.auditor.ssh.client.app.t.InAppNotificationsCacheRepository;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Builds the in-app notifications cache, which getInAppNotificationsCacheRepository returns. It
 * is given TermiusStorage's sensitive key-value repository and ServiceLocator2's Gson, so the Gson
 * entry is resolved first.
 */
final class InAppNotificationsCacheRepositoryProvider extends Lambda<InAppNotificationsCacheRepository>
        implements Function0<InAppNotificationsCacheRepository> {
    public static final InAppNotificationsCacheRepositoryProvider INSTANCE = new InAppNotificationsCacheRepositoryProvider();

    InAppNotificationsCacheRepositoryProvider() {
        super(0);
    }

    @Override
    public final InAppNotificationsCacheRepository invoke() {
        TermiusStorage termiusStorage = TermiusStorage.getInstance();
        // Throws, with the quoted expression as its message, when TermiusStorage.getInstance()
        // returns null.
        Intrinsics.checkNotNullExpressionValue(termiusStorage, "TermiusStorage.getInstance()");
        SensitiveKeyValueRepository sensitiveKeyValueRepository =
                termiusStorage.getSensitiveKeyValueRepository();
        // A storage without a sensitive key-value repository also stops the build here, before
        // Gson is requested.
        Intrinsics.checkNotNullExpressionValue(sensitiveKeyValueRepository,
                "TermiusStorage.getInstan\u2026nsitiveKeyValueRepository");
        Gson gson = ServiceLocator2.INSTANCE.getGson();
        // The storage repository comes first and Gson second. Each invoke passes whatever objects
        // those two lookups return at that moment.
        return new InAppNotificationsCacheRepository(sensitiveKeyValueRepository,
                gson);
    }
}
