/*
 * Creates the coroutine dispatcher for background work, backed by a fixed pool of one thread, so
 * tasks sent to it run one at a time in the order they are queued.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class BackgroundDispatcherProvider extends Lambda<ExecutorCoroutineDispatcher>
        implements Function0<ExecutorCoroutineDispatcher> {
    public static final BackgroundDispatcherProvider INSTANCE =
            new BackgroundDispatcherProvider();

    BackgroundDispatcherProvider() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        // Fails at once, naming this expression, if the pool comes back null, instead of failing
        // later inside the dispatcher.
        Intrinsics.checkNotNullExpressionValue(threadPool, "Executors.newFixedThreadPool(1)");
        // ServiceLocator2 caches this result, so its getter hands out this one dispatcher and pool
        // from then on.
        return ExecutorsKt.from(threadPool);
    }
}
