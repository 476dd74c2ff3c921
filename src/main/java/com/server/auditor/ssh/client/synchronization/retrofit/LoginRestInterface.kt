package com.server.auditor.ssh.client.synchronization.retrofit

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginRestInterface {
    /** Body: {"email": ...}; the server sends that account a link to set a new password. */
    @POST("api/account/password/reset/")
    suspend fun resetPassword(@Body body: Map<String, String>): Response<Void>
}
