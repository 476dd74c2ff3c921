/*
 * Retrofit call that posts an email change request; the caller gets only the HTTP response, no
 * body.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

import com.server.auditor.ssh.client.synchronization.api.models.user.ChangeEmailRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface UserRestInterface {
    @POST("api/user/email/")
    suspend fun postUserEmail(@Body body: ChangeEmailRequest): Response<Void>
}
