/*
 * Creates the IO coroutine dispatcher over its own one-thread pool, separate from the background
 * pool, so work queued on one never waits behind work on the other.
 */
package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class IoDispatcherProvider extends Lambda<ExecutorCoroutineDispatcher>
        implements Function0<ExecutorCoroutineDispatcher> {
    public static final IoDispatcherProvider INSTANCE = new IoDispatcherProvider();

    IoDispatcherProvider() {
        super(0);
    }

    @Override
    public final ExecutorCoroutineDispatcher invoke() {
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        // Same null check as the background provider, failing fast with the expression text.
        Intrinsics.checkNotNullExpressionValue(threadPool, "Executors.newFixedThreadPool(1)");
        // Tasks on this dispatcher run one at a time, since the pool has exactly one thread.
        return ExecutorsKt.from(threadPool);
    }
}
