package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The password is sent as its SHA-256. */
data class SecurityTokenRequest(val password: String)

data class SecurityTokenResponse(@SerializedName("security_token") val securityToken: String?)
