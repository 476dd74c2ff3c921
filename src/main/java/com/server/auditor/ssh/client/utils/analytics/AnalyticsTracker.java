/*
 * One shared instance turns each call into a single info-level line under the tag "Analytics": the
 * event name, a space, then the arguments in Arrays.toString form. For example,
 * trackGroupCreated(true, false, false, true) logs "GroupCreated [true, false, false, true]".
 * Calls keep no state and may come in any order.
 */
package com.server.auditor.ssh.client.utils.analytics;

import android.util.Log;

import java.util.Arrays;

/**
 * The app's analytics tracker: no analytics service is reached, each event is written to the
 * Android log with what it was given.
 */
public final class AnalyticsTracker {
    private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return INSTANCE;
    }

    private AnalyticsTracker() {
    }

    /**
     * With no values, the line ends in "[]", as in "FlowStarted []".
     */
    private void track(String event, Object... values) {
        Log.i("Analytics", event + " " + Arrays.toString(values));
    }

    public void trackYesNoAnswer(AnalyticsEvents.YesNoAnswer answer) {
        track("YesNoAnswer", answer);
    }

    public void trackPasswordFlowStep(AnalyticsEvents.PasswordFlowStep step) {
        track("PasswordFlowStep", step);
    }

    public void trackFlowStarted() {
        track("FlowStarted");
    }

    public void trackFlowFinished() {
        track("FlowFinished");
    }

    public void trackGroupCreated(boolean isShared, boolean hasTeam, boolean isTeamOwner, boolean isTeamTrial) {
        track("GroupCreated", isShared, hasTeam, isTeamOwner, isTeamTrial);
    }

    public void trackTeamTrialViaGroupSharing() {
        track("TeamTrialViaGroupSharing");
    }

    public void trackCreateTeam() {
        track("CreateTeam");
    }

    public void setTeamId(int teamId) {
        track("TeamId", teamId);
    }

    public void registerGroupInfo(int teamId) {
        track("GroupInfo", teamId);
    }

    public void registerNoGroupInfo() {
        // The cast passes one null element rather than a null array, so the line reads "GroupInfo
        // [null]". Without it, Arrays.toString would get a null array and print "null".
        track("GroupInfo", (Object) null);
    }

    public void clearTeamId() {
        // Uses the same event name as setTeamId, so a clear shows as "TeamId [null]".
        track("TeamId", (Object) null);
    }

    /**
     * The four wizard screens log names prefixed with "TeamTrial", which differ from the method
     * names.
     */
    public void sendWizardOpened() {
        track("TeamTrialWizardOpened");
    }

    public void sendCreateTeamOpened() {
        track("TeamTrialCreateTeamOpened");
    }

    public void sendGroupPickerOpened() {
        track("TeamTrialGroupPickerOpened");
    }

    public void sendInviteMembersOpened() {
        track("TeamTrialInviteMembersOpened");
    }
}
