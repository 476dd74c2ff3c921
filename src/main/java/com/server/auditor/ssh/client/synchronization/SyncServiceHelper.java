package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's sync service: runs each requested sync on its own thread, one after another, and
 * answers every listener on the main thread with a result code and a bundle naming the action
 * ("bundle_action") and carrying the request's extras. The code is the server's HTTP code, -100
 * when the server can't be reached, or -1 when no account is signed in as the sync runs.
 */
public class SyncServiceHelper {
    private static final String ACTION_FULL_SYNC = "action_full_sync";
    private static final String ACTION_RETRIEVE_ALL_HISTORY = "action_retrieve_all_history";

    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void addListener(SyncCallbackResultReceiver listener) {
        listeners.add(listener);
    }

    public void removeListener(SyncCallbackResultReceiver listener) {
        listeners.remove(listener);
    }

    /**
     * Starts a full sync unless no account is signed in; returns whether it started.
     */
    public boolean startSyncBeforeNewCrypto(String requestCodeKey, int requestCode) {
        if (TermiusStorage.getInstance().getApiKey() == null) {
            return false;
        }
        Bundle extras = new Bundle();
        extras.putInt(requestCodeKey, requestCode);
        start(ACTION_FULL_SYNC, extras);
        return true;
    }

    public void startLoadHistoryBeforeNewCrypto(String requestCodeKey, int requestCode) {
        Bundle extras = new Bundle();
        extras.putInt(requestCodeKey, requestCode);
        start(ACTION_RETRIEVE_ALL_HISTORY, extras);
    }

    public void startFullSync() {
        start(ACTION_FULL_SYNC, new Bundle());
    }

    private void start(String action, Bundle resultData) {
        resultData.putString("bundle_action", action);
        executor.execute(() -> {
            int resultCode = run(action);
            mainHandler.post(() -> {
                for (SyncCallbackResultReceiver listener : listeners) {
                    listener.onServiceCallback(resultCode, resultData);
                }
            });
        });
    }

    private int run(String action) {
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        if (apiKey == null) {
            return -1;
        }
        try {
            return ACTION_FULL_SYNC.equals(action) ? fullSync(apiKey) : loadHistory(apiKey);
        } catch (IOException e) {
            return -100;
        }
    }

    private int fullSync(ApiKey apiKey) throws IOException {
        throw new IOException("the server API is not in the build yet");
    }

    private int loadHistory(ApiKey apiKey) throws IOException {
        throw new IOException("the server API is not in the build yet");
    }
}
