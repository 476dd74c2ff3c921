/*
 * Sends each of four analytics events at most once per instance, using one boolean per event. Each
 * tracking method flips its boolean to true just before calling the tracker. Reusing one instance
 * suppresses repeats, while a fresh instance, or one built with false flags, sends again. The
 * tracking methods only ever set flags to true, and equals, hashCode and toString depend on those
 * four flags alone.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TeamTrialAnalyticsWizard {

    private boolean isInviteMembersOpenedSent;
    private boolean isGroupPickerOpenedSent;
    private boolean isCreateTeamOpenedSent;
    private boolean isWizardOpenedSent;

    public TeamTrialAnalyticsWizard() {
        // Mask 15 is binary 1111, so the defaulting constructor ignores every passed value and all
        // four flags start false.
        this(false, false, false, false, 15, null);
    }

    public final void trackCreateTeamOpened() {
        // The flag is set before the send, so a repeat call returns without touching the tracker,
        // even if the first send threw. The other three tracking methods follow the same order.
        if (!isCreateTeamOpenedSent) {
            isCreateTeamOpenedSent = true;
            AnalyticsTracker.getInstance().sendCreateTeamOpened();
        }
    }

    public final void trackGroupPickerOpened() {
        if (!isGroupPickerOpenedSent) {
            isGroupPickerOpenedSent = true;
            AnalyticsTracker.getInstance().sendGroupPickerOpened();
        }
    }

    public final void trackInviteMembersOpened() {
        if (!isInviteMembersOpenedSent) {
            isInviteMembersOpenedSent = true;
            AnalyticsTracker.getInstance().sendInviteMembersOpened();
        }
    }

    public final void trackWizardOpened() {
        if (!isWizardOpenedSent) {
            isWizardOpenedSent = true;
            AnalyticsTracker.getInstance().sendWizardOpened();
        }
    }

    public TeamTrialAnalyticsWizard(boolean isWizardOpenedSent, boolean isInviteMembersOpenedSent, boolean isGroupPickerOpenedSent, boolean isCreateTeamOpenedSent) {
        this.isWizardOpenedSent = isWizardOpenedSent;
        this.isInviteMembersOpenedSent = isInviteMembersOpenedSent;
        this.isGroupPickerOpenedSent = isGroupPickerOpenedSent;
        this.isCreateTeamOpenedSent = isCreateTeamOpenedSent;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TeamTrialAnalyticsWizard)) return false;
        TeamTrialAnalyticsWizard wizard = (TeamTrialAnalyticsWizard) other;
        return isWizardOpenedSent == wizard.isWizardOpenedSent &&
                isInviteMembersOpenedSent == wizard.isInviteMembersOpenedSent &&
                isGroupPickerOpenedSent == wizard.isGroupPickerOpenedSent &&
                isCreateTeamOpenedSent == wizard.isCreateTeamOpenedSent;
    }

    @Override
    public int hashCode() {
        // With all four flags true the hash runs 1, 32, 993, 30784. Each step appends a 0 or 1
        // digit in base 31, so every flag pattern gets a distinct value.
        int result = isWizardOpenedSent ? 1 : 0;
        result = 31 * result + (isInviteMembersOpenedSent ? 1 : 0);
        result = 31 * result + (isGroupPickerOpenedSent ? 1 : 0);
        result = 31 * result + (isCreateTeamOpenedSent ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "TeamTrialViaSharingAnalyticsWizard(isWizardOpenedSent=" + isWizardOpenedSent + ", isInviteMembersOpenedSent=" + isInviteMembersOpenedSent + ", isGroupPickerOpenedSent=" + isGroupPickerOpenedSent + ", isCreateTeamOpenedSent=" + isCreateTeamOpenedSent + ")";
    }

    /**
     * Bit 1 forces the wizard flag to false, bit 2 the invite-members flag, bit 4 the group-picker
     * flag and bit 8 the create-team flag, whatever the arguments say. For example, mask 5 forces
     * the wizard and group-picker flags false and keeps the other two as passed. The marker
     * argument is not read.
     */
    public TeamTrialAnalyticsWizard(boolean isWizardOpenedSent, boolean isInviteMembersOpenedSent, boolean isGroupPickerOpenedSent, boolean isCreateTeamOpenedSent, int i, DefaultConstructorMarker marker) {
        this((i & 1) != 0 ? false : isWizardOpenedSent, (i & 2) != 0 ? false : isInviteMembersOpenedSent, (i & 4) != 0 ? false : isGroupPickerOpenedSent, (i & 8) != 0 ? false : isCreateTeamOpenedSent);
    }
}
