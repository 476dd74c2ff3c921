package com.server.auditor.ssh.client.synchronization.retrofit

/** A team to create on its trial, with the e-mails to invite into it. */
data class CreateTeamTrialRequest(val name: String, val invites: List<TeamMemberInvite>)

data class TeamMemberInvite(val email: String)

/** A refused team: per invite, in the request's order, the errors of its e-mail (if any). */
data class CreateTeamErrorResponse(val invites: List<InviteError>?)

data class InviteError(val email: List<String>?)
