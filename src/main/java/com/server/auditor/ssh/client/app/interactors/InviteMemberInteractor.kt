/*
 * Each call sends one invitation through the repository. Only an InviteResult.Success adds the
 * e-mail to the in-memory list and passes the callback the whole list so far; any other result
 * reports just that e-mail as failed.
 */
package com.server.auditor.ssh.client.app.interactors

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteMemberItem
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository.InviteResult

/** Invites people into the team one by one and keeps the list of those invited. */
class InviteMemberInteractor(
    private val inviteRepository: InviteTeamMemberApiRepository,
    private val callback: Callback
) {
    interface Callback {
        fun onMemberAdded(members: List<InviteMemberItem>)
        fun onMembersLoaded(members: List<InviteMemberItem>)
        fun onInviteFailed(email: String)
        fun onMembersUpdated(members: List<InviteMemberItem>)
    }

    /**
     * Only grows: nothing here removes entries or checks for duplicates, so inviting one e-mail
     * twice lists it twice.
     */
    private val members = mutableListOf<InviteMemberItem>()

    suspend fun inviteMember(email: String, teamName: String, role: String) {
        if (inviteRepository.sendInviteTeamMember(email, teamName, role) is InviteResult.Success) {
            members.add(InviteMemberItem(email))
            callback.onMemberAdded(members.toList())
        } else {
            callback.onInviteFailed(email)
        }
    }
}
