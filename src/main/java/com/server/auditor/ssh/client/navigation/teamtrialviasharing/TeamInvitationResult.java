/*
 * Describes one team invitation whose five private fields Gson binds to the JSON keys named in the
 * annotations. equals, hashCode and toString all cover those same five fields.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class TeamInvitationResult {

    @SerializedName("id")
    private int id;

    @SerializedName("accepted")
    private boolean accepted;

    /**
     * When its key is absent from the JSON, Gson leaves this field null, and the same holds for
     * role and email. equals and hashCode handle null for all three strings.
     */
    @SerializedName("team_display_name")
    private String teamDisplayName;

    @SerializedName("role")
    private String role;

    @SerializedName("email")
    private String email;

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TeamInvitationResult)) return false;
        TeamInvitationResult results = (TeamInvitationResult) other;
        return id == results.id &&
                accepted == results.accepted &&
                Intrinsics.areEqual(teamDisplayName, results.teamDisplayName) &&
                Intrinsics.areEqual(role, results.role) &&
                Intrinsics.areEqual(email, results.email);
    }

    @Override
    public int hashCode() {
        // This is a 31-multiplier hash over id, accepted and the three strings, where a null
        // string counts as 0. For id 5, accepted true and all strings null, the steps run 5, 156,
        // 4836, 149916, 4647396.
        int result = id;
        result = 31 * result + (accepted ? 1 : 0);
        result = 31 * result + (teamDisplayName != null ? teamDisplayName.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field under the label Results, for example Results(id=5, accepted=true,
        // teamDisplayName=null, role=null, email=null).
        return "Results(id=" + id + ", accepted=" + accepted + ", teamDisplayName=" + teamDisplayName + ", role=" + role + ", email=" + email + ")";
    }
}
