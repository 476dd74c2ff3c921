package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName

/** The account as the server describes it after a change of plan or team. */
data class AccountResponse(
    @SerializedName("plan_type") val planType: String?,
    val now: String?,
    @SerializedName("user_type") val userType: String?,
    @SerializedName("current_period") val currentPeriod: CurrentPeriod?,
    @SerializedName("authorized_features") val authorizedFeatures: AuthorizedFeatures?,
    @SerializedName("expired_screen_type") val expiredScreenType: String?,
    @SerializedName("pro_mode") val proMode: Boolean
)

data class CurrentPeriod(val from: String?, val until: String?)

data class AuthorizedFeatures(
    @SerializedName("show_create_team_promotions") val showCreateTeamPromotions: Boolean?
)

/** The user's team; owner is the owner's e-mail. */
data class TeamResponse(
    val id: Int,
    val name: String,
    val owner: String,
    @SerializedName("is_owner") val isOwner: Boolean
)

/** The answer to a created team: the account and its new team. */
data class CreateATeamResponse(val account: AccountResponse?, val team: TeamResponse?)

/** The account and its team (null when it has none). */
data class BulkAccountResponse(val account: AccountResponse?, val team: TeamResponse?)
