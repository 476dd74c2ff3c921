package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel;

import java.util.Arrays;

/**
 * The team trial flow's analytics: no analytics service is reached, each event is written to the
 * Android log with what it was given.
 */
public final class AnalyticsHelper {
    private static final AnalyticsHelper INSTANCE = new AnalyticsHelper();

    public static AnalyticsHelper getInstance() {
        return INSTANCE;
    }

    private AnalyticsHelper() {
    }

    private void track(String event, Object... values) {
        Log.i("Analytics", event + " " + Arrays.toString(values));
    }

    public void trackTeamTrialNetworkError() {
        track("TeamTrialNetworkError");
    }

    public void trackTeamTrialError() {
        track("TeamTrialError");
    }

    public void setTeamId(int teamId) {
        track("TeamId", teamId);
    }

    public void clearTeamId() {
        track("TeamId", (Object) null);
    }

    public void identifyUser(String email, UserPlanModel plan) {
        track("IdentifyUser", email, plan);
    }
}
