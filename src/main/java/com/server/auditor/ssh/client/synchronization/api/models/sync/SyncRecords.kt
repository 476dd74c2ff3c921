package com.server.auditor.ssh.client.synchronization.api.models.sync

import com.google.gson.annotations.SerializedName

/**
 * The account's records as the full sync fetches them; groups and hosts name their group's id.
 * With them comes the account's encryption scheme. The full sync sends the device's changed
 * records in the same shape, without a server id until they have one.
 */
data class SyncRecords(
    val groups: List<GroupRecord>,
    val hosts: List<HostRecord>,
    @SerializedName("encryption_schema_version") val schemaVersion: String?
)

data class GroupRecord(
    val id: Long?,
    val title: String,
    @SerializedName("parent_group") val parentGroup: Long?,
    @SerializedName("is_shared") val isShared: Boolean,
    @SerializedName("updated_at") val updatedAt: String?
)

data class HostRecord(
    val id: Long?,
    val title: String,
    val address: String,
    val group: Long?,
    @SerializedName("updated_at") val updatedAt: String?
)
