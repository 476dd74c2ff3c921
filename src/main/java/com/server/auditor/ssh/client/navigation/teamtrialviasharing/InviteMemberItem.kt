package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/** A person invited into the new team, by e-mail. */
data class InviteMemberItem(val email: String)
