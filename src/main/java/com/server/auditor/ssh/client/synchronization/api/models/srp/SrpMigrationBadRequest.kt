package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

/** The field errors of a refused migration; securityToken is set when the token was refused. */
data class SrpMigrationBadRequest(
    @SerializedName("security_token") val securityToken: List<String>?
)
