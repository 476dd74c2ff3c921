package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteRequest
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteResponse
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncRecords
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface SyncRestInterface {
    @POST("api/account/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Void>

    @POST("api/team/invites/")
    suspend fun sendInvite(@Body request: InviteRequest): Response<InviteResponse>

    @POST("api/account/security-token/")
    suspend fun getSecurityToken(@Body request: SecurityTokenRequest): Response<SecurityTokenResponse>

    @POST("api/team/trial/")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<CreateATeamResponse>

    @GET("api/team/shared-data/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    @POST("api/team/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): BulkAccountResponse

    @GET("api/sync/full/")
    fun getRecords(): Call<SyncRecords>

    @GET("api/sync/history/")
    fun getHistory(): Call<Void>
}
