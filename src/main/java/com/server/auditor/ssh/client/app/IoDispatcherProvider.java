package com.server.auditor.ssh.client.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlinx.coroutines.g1;
import kotlinx.coroutines.j1;

import v.c0.c.a;

final class IoDispatcherProvider extends v.c0.d.l<g1> implements a<g1> {
    public static final IoDispatcherProvider INSTANCE = new IoDispatcherProvider();

    IoDispatcherProvider() {
        super(0);
    }

    @Override
    public final g1 invoke() {
        // A one-thread pool of its own, separate from the background dispatcher's, so tasks on one
        // never wait behind tasks on the other.
        ExecutorService threadPool = Executors.newFixedThreadPool(1);
        v.c0.d.k.b(threadPool, "Executors.newFixedThreadPool(1)");
        return j1.a(threadPool);
    }
}
