package com.server.auditor.ssh.client.app.repositories.notifications

import com.google.gson.annotations.SerializedName

/** The cached notifications: the server's version of the list and its items, each for one team. */
data class CacheItemsState(val header: String?, val items: List<Item>) {
    data class Item(val id: Int, @SerializedName("team_id") val teamId: Int, val text: String)
}
