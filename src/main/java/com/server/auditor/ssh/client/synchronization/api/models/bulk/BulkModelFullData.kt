package com.server.auditor.ssh.client.synchronization.api.models.bulk

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

/** The user's shared records as the server holds them (each with its server "id"), per kind. */
data class BulkModelFullData(
    val groups: List<JsonObject>,
    val hosts: List<JsonObject>,
    @SerializedName("ssh_configs") val sshConfigs: List<JsonObject>,
    @SerializedName("telnet_configs") val telnetConfigs: List<JsonObject>,
    val snippets: List<JsonObject>,
    val proxies: List<JsonObject>,
    @SerializedName("identities") val sshIdentities: List<JsonObject>,
    val tags: List<JsonObject>
)

/** Ends the team trial: the records to keep as the user's own. */
data class DeactivateTeamRequestBody(val objects: DeactivateTeamTerminalObjects)

/** The records to keep, per kind, each with its "local_id". */
data class DeactivateTeamTerminalObjects(
    val groups: List<JsonObject>,
    @SerializedName("ssh_configs") val sshConfigs: List<JsonObject>,
    @SerializedName("telnet_configs") val telnetConfigs: List<JsonObject>,
    val hosts: List<JsonObject>,
    val identities: List<JsonObject>,
    @SerializedName("pf_rules") val pfRules: List<JsonObject>,
    val tags: List<JsonObject>,
    @SerializedName("tag_hosts") val tagHosts: List<JsonObject>,
    @SerializedName("snippet_hosts") val snippetHosts: List<JsonObject>,
    val proxies: List<JsonObject>,
    val snippets: List<JsonObject>,
    @SerializedName("port_knockings") val portKnockings: List<JsonObject>,
    @SerializedName("known_hosts") val knownHosts: List<JsonObject>,
    @SerializedName("chain_hosts") val chainHosts: List<JsonObject>,
    @SerializedName("ssh_keys") val sshKeys: List<JsonObject>
)
