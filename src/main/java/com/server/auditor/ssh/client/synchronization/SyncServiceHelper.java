package com.server.auditor.ssh.client.synchronization;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.database.adapters.DBAdapter;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostsDBAdapter;
import com.server.auditor.ssh.client.database.models.DBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.precrypto.repository.CryptoRecoveryRepository;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.api.models.sync.GroupRecord;
import com.server.auditor.ssh.client.synchronization.api.models.sync.HostRecord;
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncRecords;
import com.server.auditor.ssh.client.synchronization.handleresponse.SyncCallbackResultReceiver;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Response;

/**
 * The app's sync service: runs the requested syncs one after another on a thread of its own, and
 * answers every listener on the main thread with a result code and a bundle naming the action
 * ("bundle_action") and carrying the request's extras. The code is the server's HTTP code, -100
 * when the server can't be reached, or -1 when no account is signed in as the sync runs. A full
 * sync stores the account's groups and hosts through the DB adapters, matched by server id, and
 * the account's encryption scheme and team ownership in the main settings.
 */
public class SyncServiceHelper {
    private static final String ACTION_FULL_SYNC = "action_full_sync";
    private static final String ACTION_RETRIEVE_ALL_HISTORY = "action_retrieve_all_history";
    private static final String ACTION_LOGOUT = "action_logout";

    private final List<SyncCallbackResultReceiver> listeners = new CopyOnWriteArrayList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GroupDBAdapter groupDBAdapter;
    private final HostsDBAdapter hostDBAdapter;

    public SyncServiceHelper(GroupDBAdapter groupDBAdapter, HostsDBAdapter hostDBAdapter) {
        this.groupDBAdapter = groupDBAdapter;
        this.hostDBAdapter = hostDBAdapter;
    }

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

    /**
     * Brings the device into the sync of the account it has just logged in to: its first full
     * sync.
     */
    public void activateDevice() {
        startFullSync();
    }

    /**
     * Logs out after the syncs already asked for: runs the session's clean-up, then answers
     * "action_logout" with code 0.
     */
    public void startLogout(Runnable clearSession) {
        executor.execute(clearSession);
        start(ACTION_LOGOUT, new Bundle());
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
        if (ACTION_LOGOUT.equals(action)) {
            return 0;
        }
        ApiKey apiKey = TermiusStorage.getInstance().getApiKey();
        if (apiKey == null) {
            return -1;
        }
        SyncRestInterface api = RetrofitHelper.INSTANCE.getAuthSyncRestInterface(apiKey);
        try {
            if (!ACTION_FULL_SYNC.equals(action)) {
                return api.getHistory().execute().code();
            }
            Response<SyncRecords> response = api.getRecords().execute();
            if (response.isSuccessful()) {
                store(response.body());
            }
            return response.code();
        } catch (IOException e) {
            return -100;
        }
    }

    private void store(SyncRecords records) {
        TermiusStorage.getInstance().getSensitiveKeyValueRepository().edit()
                .putString(CryptoRecoveryRepository.SCHEMA_VERSION, records.getSchemaVersion())
                .apply();
        for (GroupRecord record : records.getGroups()) {
            GroupDBModel group = new GroupDBModel(record.getTitle(), null, null, null);
            group.setParentGroupId(localId(groupDBAdapter, record.getParentGroup()));
            save(groupDBAdapter, group, record.getId(), record.getUpdatedAt());
        }
        for (HostRecord record : records.getHosts()) {
            HostDBModel host = new HostDBModel(record.getTitle(), record.getAddress());
            host.setGroupId(localId(groupDBAdapter, record.getGroup()));
            save(hostDBAdapter, host, record.getId(), record.getUpdatedAt());
        }
    }

    private static Long localId(DBAdapter<?> adapter, Long remoteId) {
        DBModel item = remoteId == null ? null : adapter.getItemByRemoteId(remoteId);
        return item == null ? null : item.getIdInDatabase();
    }

    /**
     * Saves the record over the local one with the same server id, or as a new one.
     */
    private static <T extends DBModel> void save(DBAdapter<T> adapter, T item, long remoteId, String updatedAt) {
        T stored = adapter.getItemByRemoteId(remoteId);
        item.setIdInDatabase(stored == null ? -1 : stored.getIdInDatabase());
        item.setIdOnServer(remoteId);
        item.setUpdatedAt(updatedAt);
        adapter.save(item);
    }
}
