/*
 * Listens for service results and resumes the full-sync wait with the first one that belongs to
 * the current request. It ignores null bundles, other actions and other request codes, then
 * unregisters itself through the owner before mapping the status code to a FullSyncResult.
 */
package com.server.auditor.ssh.client.precrypto;

import android.os.Bundle;

import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;

public final class FullSyncCallback implements SyncCallbackResultReceiver {
    final CancellableContinuation continuation;
    final BeforeNewCryptoFullSync fullSync;

    FullSyncCallback(CancellableContinuation continuation, BeforeNewCryptoFullSync fullSync) {
        this.continuation = continuation;
        this.fullSync = fullSync;
    }

    @Override
    public void onServiceCallback(int resultCode, Bundle resultData) {
        // A result without data carries no action or request code, so it cannot be matched.
        if (resultData == null) {
            return;
        }
        // Only full-sync results are handled; the same listener may receive results of other
        // actions.
        if (Intrinsics.areEqual(resultData.getString("bundle_action"), "action_full_sync")) {
            int incomingRequestCode = resultData.getInt("before_new_crypto_sync_request_code");
            // Drops results tagged for a different request, such as one started by an earlier
            // call.
            if (BeforeNewCryptoFullSync.getRequestCode(fullSync) != incomingRequestCode) {
                return;
            }
            // Unregistering before resuming ensures removal happens even if resuming triggers
            // further work.
            BeforeNewCryptoFullSync.unregisterListener(fullSync, this);
            // Status 200 and 201 both count as success; -1 maps to Cancelled, -100 to
            // NetworkError, and any other code, for example 500, becomes ServerError(500).
            if (200 <= resultCode && 201 >= resultCode) {
                Continuation target = continuation;
                BeforeNewCryptoFullSync.FullSyncResult.Success result = BeforeNewCryptoFullSync.FullSyncResult.Success.INSTANCE;
                target.resumeWith(result);
            } else if (resultCode == -1) {
                Continuation target = continuation;
                BeforeNewCryptoFullSync.FullSyncResult.Cancelled res = BeforeNewCryptoFullSync.FullSyncResult.Cancelled.INSTANCE;
                target.resumeWith(res);
            } else if (resultCode == -100) {
                Continuation target = continuation;
                BeforeNewCryptoFullSync.FullSyncResult.NetworkError res = BeforeNewCryptoFullSync.FullSyncResult.NetworkError.INSTANCE;
                target.resumeWith(res);
            } else {
                Continuation target = continuation;
                BeforeNewCryptoFullSync.FullSyncResult.ServerError res = new BeforeNewCryptoFullSync.FullSyncResult.ServerError(resultCode);
                target.resumeWith(res);
            }
        }
    }
}
