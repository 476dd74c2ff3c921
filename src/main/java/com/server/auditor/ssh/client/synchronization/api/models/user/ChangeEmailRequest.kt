package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The password is proven by a security token; the one-time code is "" until one is asked for. */
data class ChangeEmailRequest(
    val email: String,
    @SerializedName("security_token") val securityToken: String,
    @SerializedName("otp_token") val otpToken: String
)
