package com.server.auditor.ssh.client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.auditor.ssh.client.app.TermiusApplication;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Decides the sync mode from the network: the callback hears true when the device is online, and
 * false when the sync is to go offline.
 */
public final class SyncUtils {
    private SyncUtils() {
    }

    public static void bindSyncMode(Function1<? super Boolean, Unit> callback) {
        ConnectivityManager connectivity = (ConnectivityManager) TermiusApplication.getTermiusAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        callback.invoke(network != null && network.isConnected());
    }
}
