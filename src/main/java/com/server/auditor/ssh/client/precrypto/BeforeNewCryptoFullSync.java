/*
 * Turns a callback-based sync service into a suspending call. awaitFullSync wraps the caller's
 * continuation in a cancellable one, registers a FullSyncCallback with the SyncServiceHelper, tags
 * the request with a fresh random code and asks the service to start the pre-crypto sync. The
 * callback later matches that code, unregisters itself and resumes with a FullSyncResult; if the
 * service does not start, the method resumes at once with Skipped. One instance holds a single
 * request's state in requestCode and listenerRegistered, so calls on it must not overlap.
 */
package com.server.auditor.ssh.client.precrypto;

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class BeforeNewCryptoFullSync {
    private final SyncServiceHelper syncServiceHelper;
    /**
     * Set right after addListener and cleared on the first removal, so the completion, cancel and
     * skip paths unregister the listener at most once between them.
     */
    private boolean listenerRegistered;
    /**
     * Code of the latest request; a new call replaces it, and results carrying an older code are
     * then ignored by the callback.
     */
    private int requestCode;

    public BeforeNewCryptoFullSync(SyncServiceHelper syncServiceHelper) {
        Intrinsics.checkParameterIsNotNull(syncServiceHelper, "syncServiceHelper");
        this.syncServiceHelper = syncServiceHelper;
    }

    /**
     * Static accessors give FullSyncCallback and SyncCancelHandler access to private state without
     * widening its visibility.
     */
    public static final int getRequestCode(BeforeNewCryptoFullSync fullSync) {
        return fullSync.requestCode;
    }

    public static final void unregisterListener(BeforeNewCryptoFullSync fullSync, SyncCallbackResultReceiver callback) {
        fullSync.removeListener(callback);
    }

    public final Object awaitFullSync(Continuation<? super FullSyncResult> continuation) {
        // Wraps the intercepted continuation so the result is delivered through the caller's
        // dispatcher and the wait can be cancelled.
        final CancellableContinuationImpl cancellable = new CancellableContinuationImpl(IntrinsicsKt.intercepted(continuation), 1);
        final FullSyncCallback callback = new FullSyncCallback(cancellable, this);
        // The listener goes in before the sync starts, so a result that arrives quickly is not
        // missed.
        syncServiceHelper.addListener(callback);
        listenerRegistered = true;
        // Random request code lets the callback ignore results of other requests
        requestCode = Random.Default.nextInt();
        // On true a sync is running, and the cancel handler is installed so that a cancelled
        // caller unregisters the listener.
        if(syncServiceHelper.startSyncBeforeNewCrypto("before_new_crypto_sync_request_code", requestCode)){
            cancellable.invokeOnCancellation(new SyncCancelHandler(callback, this));
        } else {
            // No sync will report back, so the listener is removed here and Skipped is delivered
            // before getResult, letting the call return without suspending.
            removeListener(callback);
            cancellable.resumeWith(FullSyncResult.Skipped.INSTANCE);
        }
        // getResult yields the value directly if already resumed (the Skipped path), otherwise the
        // suspension marker, which the caller's state machine treats as a suspend.
        Object result = cancellable.getResult();
        if(result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended(continuation);
        }
        return result;
    }

    private void removeListener(SyncCallbackResultReceiver callback) {
        if (listenerRegistered) {
            syncServiceHelper.removeListener(callback);
            listenerRegistered = false;
        }
    }

    /**
     * Closed set of outcomes; ServerError is created per result from the status code, while the
     * other cases are shared singletons.
     */
    public static abstract sealed class FullSyncResult {
        private FullSyncResult() {
        }

        public static final class Success extends  FullSyncResult {
            public static final Success INSTANCE = new Success();

            private Success() {
            }
        }

        public static final class NetworkError extends  FullSyncResult {
            public static final NetworkError INSTANCE = new NetworkError();

            private NetworkError() {
            }
        }

        public static final class ServerError extends FullSyncResult {
            public ServerError(int errorCode) {
            }
        }

        public static final class Cancelled extends FullSyncResult {
            public static final Cancelled INSTANCE = new Cancelled();

            private Cancelled() {
            }
        }

        public static final class Skipped extends FullSyncResult {
            public static final Skipped INSTANCE = new Skipped();

            private Skipped() {
            }
        }
    }
}
