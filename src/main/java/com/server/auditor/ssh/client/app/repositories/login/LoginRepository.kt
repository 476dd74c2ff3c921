package com.server.auditor.ssh.client.app.repositories.login

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

/** Keeps what a login gives: the API key in the secure store, the account's data in the settings. */
class LoginRepository {
    fun saveLogin(authResponse: AuthResponseModel) {
        val storage = TermiusStorage.getInstance()
        val loginResult = authResponse.bulkAccountResponse
        storage.setApiKey(authResponse.apiKey)
        storage.setPlanType(loginResult.account.planType)
        storage.setProMode(loginResult.account.proMode)
        storage.setUserInTeam(loginResult.team != null)
    }
}
