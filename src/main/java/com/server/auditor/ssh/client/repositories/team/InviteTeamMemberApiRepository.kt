/*
 * Sends a team invitation through the REST interface obtained from ApiKeyHolder and turns every
 * outcome into an InviteResult. The request runs on the injected network dispatcher. An
 * IOException becomes Empty and any other exception becomes Error. A successful response with a
 * body becomes Success, and anything else becomes Failed, carrying the raw error body text.
 */
package com.server.auditor.ssh.client.repositories.team

import com.server.auditor.ssh.client.app.ApiKeyHolder
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteRequest
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteResponse
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.io.IOException

class InviteTeamMemberApiRepository(
    private val restApiClientFactory: ApiKeyHolder,
    private val networkDispatcher: ExecutorCoroutineDispatcher
) {
    sealed class InviteResult {
        object Empty : InviteResult()
        data class Success(val inviteResponse: InviteResponse) : InviteResult()
        data class Failed(val error: String) : InviteResult()
        data class Error(val exception: Exception) : InviteResult()
    }

    suspend fun sendInviteTeamMember(
        email: String,
        teamDisplayName: String,
        role: String
    ): InviteResult {
        // With no REST interface available, Failed is returned before any network work is
        // attempted.
        val sync = restApiClientFactory.getRestInterface() ?: return InviteResult.Failed("")

        val response = try {
            withContext(networkDispatcher) {
                sync.sendInvite(
                    InviteRequest(email, teamDisplayName, role)
                )
            }
        } catch (e: IOException) {
            return InviteResult.Empty
        } catch (e: Exception) {
            return InviteResult.Error(e)
        }

        return try {
            // Success needs both a successful status and a non-null body, so a successful response
            // with a null body still falls through to Failed.
            response.body()
                ?.takeIf { response.isSuccessful }
                ?.let { InviteResult.Success(it) }
                ?: run {
                    val errorBody = response.errorBody()?.string().orEmpty()
                    InviteResult.Failed(errorBody)
                }
        } catch (e: IOException) {
            InviteResult.Empty
        } catch (e: Exception) {
            InviteResult.Error(e)
        }
    }
}
