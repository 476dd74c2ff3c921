/*
 * Declares the API server's endpoints for Retrofit, with paths relative to the base URL that
 * RetrofitHelper sets. Most are suspend functions that return Response, so a non-2xx answer comes
 * back as a code to check rather than as an exception. The two that return a bare body throw
 * HttpException instead. getRecords, sendRecords and getHistory return Call, which
 * SyncServiceHelper executes in blocking form on its single worker thread. Whether a call carries
 * an API key depends on the RetrofitHelper getter that built the interface.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteRequest
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.InviteResponse
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.PasswordCodeResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.PersonalKeySetResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.RegeneratedSaltsResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.SrpSaltResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleDevicesResponse
import com.server.auditor.ssh.client.synchronization.api.models.newcrypto.StaleMembersResponse
import com.server.auditor.ssh.client.synchronization.api.models.password.DevicePasswordRecoveryRequest
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import com.server.auditor.ssh.client.synchronization.api.models.sync.SyncRecords
import com.server.auditor.ssh.client.synchronization.api.models.user.BulkAccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenRequest
import com.server.auditor.ssh.client.synchronization.api.models.user.SecurityTokenResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

interface SyncRestInterface {
    /**
     * Response<Void> carries nothing beyond the status code, so success is read from the code
     * alone.
     */
    @POST("api/account/migrate/")
    suspend fun migrateToNewCrypto(@Body request: SrpMigrationOldPasswordRequest): Response<Void>

    /**
     * Supplies the salt that the verifier sent to migrateToNewCrypto goes with.
     */
    @GET("api/account/migrate/salt/")
    suspend fun getSrpSalt(): Response<SrpSaltResponse>

    @GET("api/account/keyset/")
    suspend fun getPersonalKeySet(): Response<PersonalKeySetResponse>

    @GET("api/account/devices/stale/")
    suspend fun getStaleDevices(): Response<StaleDevicesResponse>

    @GET("api/team/members/stale/")
    suspend fun getStaleMembers(): Response<StaleMembersResponse>

    /**
     * Shares its path with getHistory; only the HTTP method decides between deleting and reading.
     */
    @DELETE("api/sync/history/")
    suspend fun clearHistory(): Response<Void>

    @POST("api/account/salts/")
    suspend fun regenerateSalts(): Response<RegeneratedSaltsResponse>

    @POST("api/account/password/code/")
    suspend fun requestPasswordCode(): Response<PasswordCodeResponse>

    /**
     * The returned ApiKey replaces the stored one and carries the records saved anew in
     * terminal_objects.
     */
    @POST("api/account/password/recover/")
    suspend fun recoverDevicePassword(@Body request: DevicePasswordRecoveryRequest): Response<ApiKey>

    @POST("api/team/invites/")
    suspend fun sendInvite(@Body request: InviteRequest): Response<InviteResponse>

    /**
     * The request holds the password's SHA-256, never the password itself.
     */
    @POST("api/account/security-token/")
    suspend fun getSecurityToken(@Body request: SecurityTokenRequest): Response<SecurityTokenResponse>

    /** Registers a new account; no API key is needed. */
    @POST("api/account/trial/")
    suspend fun postTrialUser(@Body user: UserTrial): Response<Void>

    /**
     * On refusal the typed body is null, and CreateTeamErrorResponse has to be read from the error
     * body.
     */
    @POST("api/team/trial/")
    suspend fun postCreateTeamForTrial(@Body request: CreateTeamTrialRequest): Response<CreateATeamResponse>

    /**
     * A bare body type makes Retrofit throw HttpException on any non-2xx answer, so callers must
     * catch it.
     */
    @GET("api/team/shared-data/")
    suspend fun requestUserSharedDataForDeactivate(): BulkModelFullData

    @POST("api/team/deactivate/")
    suspend fun postDeactivateTeamTrial(@Body body: DeactivateTeamRequestBody): BulkAccountResponse

    /**
     * Executed synchronously, so it must never run on the main thread.
     */
    @GET("api/sync/full/")
    fun getRecords(): Call<SyncRecords>

    /** Keeps the sent records on the server; answers them as kept, with their server ids. */
    @POST("api/sync/full/")
    fun sendRecords(@Body records: SyncRecords): Call<SyncRecords>

    /**
     * Only the status code is used; SyncServiceHelper returns it as the result of the history
     * action.
     */
    @GET("api/sync/history/")
    fun getHistory(): Call<Void>
}
