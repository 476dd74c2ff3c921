/*
 * An invite's reply: its numeric id, the e-mail and the assigned role.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

data class InviteResponse(val id: Int, val email: String, val role: String)
