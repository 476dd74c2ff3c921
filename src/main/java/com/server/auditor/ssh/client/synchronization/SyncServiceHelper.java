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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The app's sync service: runs the requested syncs one after another on a thread of its own, and
 * answers every listener on the main thread with a result code and a bundle naming the action
 * ("bundle_action") and carrying the request's extras. The code is the server's HTTP code, -100
 * when the server can't be reached, or -1 when no account is signed in as the sync runs. A full
 * sync first sends the groups and hosts changed here (status 1), a group after its parent, and
 * marks each synced under the server id it is given; then it stores the account's groups and
 * hosts through the DB adapters, matched by server id, and the account's encryption scheme in the
 * main settings.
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
            for (GroupDBModel group : groupDBAdapter.getUnsyncedItems()) {
                sendGroup(api, group.getIdInDatabase());
            }
            for (HostDBModel host : hostDBAdapter.getUnsyncedItems()) {
                HostRecord record = new HostRecord(host.getIdOnServer(), host.getTitle(), host.getAddress(),
                        sendGroup(api, host.getGroupId()), null);
                record = send(api, new SyncRecords(Collections.emptyList(), Collections.singletonList(record),
                        null)).getHosts().get(0);
                markSynced(hostDBAdapter, host, record.getId(), record.getUpdatedAt());
            }
            Response<SyncRecords> response = api.getRecords().execute();
            if (response.isSuccessful()) {
                store(response.body());
            }
            return response.code();
        } catch (HttpException e) {
            return e.code();
        } catch (IOException e) {
            return -100;
        }
    }

    /**
     * Sends the group if it has changes, after its parent; returns its server id (null for none).
     */
    private Long sendGroup(SyncRestInterface api, Long localId) throws IOException {
        GroupDBModel group = localId == null ? null : groupDBAdapter.getItemByLocalId(localId);
        if (group == null || group.getStatus() == 0) {
            return group == null ? null : group.getIdOnServer();
        }
        GroupRecord record = new GroupRecord(group.getIdOnServer(), group.getTitle(),
                sendGroup(api, group.getParentGroupId()), group.isShared(), null);
        record = send(api, new SyncRecords(Collections.singletonList(record), Collections.emptyList(),
                null)).getGroups().get(0);
        markSynced(groupDBAdapter, group, record.getId(), record.getUpdatedAt());
        return record.getId();
    }

    private static SyncRecords send(SyncRestInterface api, SyncRecords records) throws IOException {
        Response<SyncRecords> response = api.sendRecords(records).execute();
        if (!response.isSuccessful()) {
            throw new HttpException(response);
        }
        return response.body();
    }

    /**
     * Gives the sent record the server's id and marks it synced, unless it has changed here since
     * it was read: then it stays marked for the next sync.
     */
    private static <T extends DBModel> void markSynced(DBAdapter<T> adapter, T sent, Long remoteId, String updatedAt) {
        T item = adapter.getItemByLocalId(sent.getIdInDatabase());
        if (item.toContentValues().equals(sent.toContentValues())) {
            item.setStatus(0);
        }
        item.setIdOnServer(remoteId);
        item.setUpdatedAt(updatedAt);
        adapter.save(item);
    }

    private void store(SyncRecords records) {
        TermiusStorage.getInstance().getSensitiveKeyValueRepository().edit()
                .putString(CryptoRecoveryRepository.SCHEMA_VERSION, records.getSchemaVersion())
                .apply();
        for (GroupRecord record : records.getGroups()) {
            GroupDBModel group = new GroupDBModel(record.getTitle(), null, null, null);
            GroupDBModel stored = groupDBAdapter.getItemByRemoteId(record.getId());
            if (stored != null) {
                group.setSshConfigId(stored.getSshConfigId());
                group.setTelnetConfigId(stored.getTelnetConfigId());
            }
            group.setShared(record.isShared());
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
     * Saves the record over the local one with the same server id, or as a new one; a local one
     * changed here since the sending is left for the next sync to send.
     */
    private static <T extends DBModel> void save(DBAdapter<T> adapter, T item, long remoteId, String updatedAt) {
        T stored = adapter.getItemByRemoteId(remoteId);
        if (stored != null && stored.getStatus() != 0) {
            return;
        }
        item.setIdInDatabase(stored == null ? -1 : stored.getIdInDatabase());
        item.setIdOnServer(remoteId);
        item.setUpdatedAt(updatedAt);
        adapter.save(item);
    }
}
