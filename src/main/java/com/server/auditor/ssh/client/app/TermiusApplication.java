package com.server.auditor.ssh.client.app;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app context and opens the app's storage when the process starts.
 */
public class TermiusApplication extends Application {
    private static Context termiusAppContext;
    private static boolean pinScreenVisible;

    public static Context getTermiusAppContext() {
        return termiusAppContext;
    }

    public static boolean isPinScreenVisible() {
        return pinScreenVisible;
    }

    public static void setPinScreenVisible(boolean visible) {
        pinScreenVisible = visible;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        termiusAppContext = this;
        TermiusStorage.initialize(this);
        SAFactory.initialize(this);
    }
}
