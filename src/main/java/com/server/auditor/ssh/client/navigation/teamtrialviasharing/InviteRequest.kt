/*
 * Body of an invite call; Gson writes the display name as team_display_name.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import com.google.gson.annotations.SerializedName

data class InviteRequest(
    val email: String,
    @SerializedName("team_display_name") val teamDisplayName: String,
    val role: String
)
