package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** A new account on a trial: its e-mail and its password, hashed, twice. */
data class UserTrial(
    val username: String,
    val password1: String,
    val password2: String,
    @SerializedName("subscribe") val subscribe: Boolean
)

/** An e-mail and the password it logs in with. */
data class UserAuthModel(val email: String, val password: String)

/** The account's plan, as analytics identifies the user. */
data class UserPlanModel(val planType: String?, val userId: Int?)
