package com.server.auditor.ssh.client.app.repositories.login

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

/**
 * Keeps what a login gives: the API key in the secure store, the account's data in the settings;
 * forgets them at log out.
 */
class LoginRepository {
    fun saveLogin(authResponse: AuthResponseModel) {
        val storage = TermiusStorage.getInstance()
        val loginResult = authResponse.bulkAccountResponse
        storage.setApiKey(authResponse.apiKey)
        storage.setPlanType(loginResult.account.planType)
        storage.setProMode(loginResult.account.proMode)
        storage.setUserInTeam(loginResult.team != null)
        storage.sensitiveKeyValueRepository.edit()
            .putString("account_full_name", loginResult.account.fullName)
            .putBoolean("settings_two_factor_enabled", loginResult.account.twoFactorAuth).apply()
    }

    fun clearLogin() {
        val storage = TermiusStorage.getInstance()
        storage.setApiKey(null)
        storage.setPlanType(null)
        storage.setProMode(false)
        storage.setUserInTeam(false)
        storage.sensitiveKeyValueRepository.edit()
            .remove("account_full_name").remove("settings_two_factor_enabled").apply()
    }
}
