package com.server.auditor.ssh.client.models

/** What the profile screen shows of the account; the avatar is the account's initials. */
sealed class UserAccountState

object Loading : UserAccountState()

object NoAccount : UserAccountState()

object Pending : UserAccountState()

data class UserDataLoaded(
    val isAuthorized: Boolean,
    val email: String,
    val firstName: String,
    val lastName: String,
    val avatar: String
) : UserAccountState()

/** The account as a later sync found it; a non-empty message is shown once. */
data class UserDataUpdated(
    val isAuthorized: Boolean,
    val username: String,
    val firstName: String,
    val lastName: String,
    val avatar: String,
    val errorMessage: String
) : UserAccountState()

data class ErrorState(val message: String) : UserAccountState()

data class Migration(val message: String) : UserAccountState()

data class Warning(val message: String) : UserAccountState()

data class Ready(val message: String) : UserAccountState()
