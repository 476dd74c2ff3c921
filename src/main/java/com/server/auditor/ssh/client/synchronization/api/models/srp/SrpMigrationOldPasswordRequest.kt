/*
 * Body of the migrate call: the security token, with the SRP verifier and its salt.
 */
package com.server.auditor.ssh.client.synchronization.api.models.srp

import com.google.gson.annotations.SerializedName

data class SrpMigrationOldPasswordRequest(
    @SerializedName("security_token") val securityToken: String,
    val verifier: String,
    val salt: String
)
