/*
 * Sends a create-team-trial request with the team name and invited emails on the view model's
 * dispatcher, then reports the outcome to the view model. A successful response with a body goes
 * to createTeamRequestSuccessHandle. Any other response fires TeamTrialEvent.Error on the view
 * model's state machine.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend inline fun performCreateTeamCoroutine(
    vm: TeamTrialViaSharingViewModel,
    teamName: String,
    invitedEmails: List<InviteMemberItem>
) = try {
    withContext(vm.coroutineDispatcher) {
        val token = TermiusStorage.getInstance().apiKey
        // With no stored API key, or a key object whose key is null, the block returns early: no
        // request is sent and no state-machine event fires.
        if (token == null || token.key == null) return@withContext
        val restInterface =
            RetrofitHelper.getAuthSyncRestInterface(token)
        val args = invitedEmails.map { invitedEmail ->
            TeamMemberInvite(invitedEmail.email)
        }
        val request = CreateTeamTrialRequest(teamName, args)
        val response = restInterface.postCreateTeamForTrial(request)
        val body = response.body()
        // A 2xx response whose body is null still counts as rejected and fires Error.
        if (response.isSuccessful && body != null) {
            vm.createTeamRequestSuccessHandle(body)
        } else {
            vm.stateMachine.transition(
                TeamTrialEvent.Error
            )
        }
    }
} catch (e: Throwable) {
    // Thrown errors lead to NetworkError, while a rejected response leads to Error.
    vm.stateMachine.transition(
        TeamTrialEvent.NetworkError
    )
    Timber.e(e)
}
