/*
 * Cancellation handler for awaitFullSync: when the caller is cancelled, it removes the
 * FullSyncCallback from the service helper through the owner.
 */
package com.server.auditor.ssh.client.precrypto;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SyncCancelHandler extends Lambda implements Function1 {
    final FullSyncCallback callback;
    final BeforeNewCryptoFullSync fullSync;

    SyncCancelHandler(FullSyncCallback callback, BeforeNewCryptoFullSync fullSync) {
        super(1);
        this.callback = callback;
        this.fullSync = fullSync;
    }

    @Override
    public Object invoke(Object o) {
        // Generic Function1 entry point that casts the cause and returns Unit.
        invoke((Throwable) o);
        return Unit.INSTANCE;
    }

    public final void invoke(Throwable th) {
        // The owner's flag makes this a no-op if a result already unregistered the callback.
        BeforeNewCryptoFullSync.unregisterListener(fullSync, callback);
    }
}
