package com.server.auditor.ssh.client.synchronization.api.models.user

import com.server.auditor.ssh.client.app.login.LoginResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/** What a login gives: the account's API key and the account's data. */
class AuthResponseModel(val apiKey: ApiKey, val bulkAccountResponse: LoginResult)
