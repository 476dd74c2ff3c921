/*
 * saveLogin and clearLogin both work on the TermiusStorage singleton. Each writes or removes
 * entries through its setters, its key-value storage and one preferences editor, and the companion
 * lists name the entries to remove. clearLogin undoes what saveLogin writes and also removes the
 * stored encryption, HMAC and personal-key-set entries.
 */
package com.server.auditor.ssh.client.app.repositories.login

import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.CryptoSettings
import com.server.auditor.ssh.client.crypto.storage.PasswordStorage
import com.server.auditor.ssh.client.precrypto.repository.CryptoRecoveryRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

/**
 * Keeps what a login gives: the API key and the team info in the secure store, the account's data
 * in the settings, under the entries that the account refreshes write; forgets all of the
 * account's entries at log out.
 */
class LoginRepository {
    /**
     * Its bulkAccountResponse must hold an account, and a present team must have a non-null name
     * and owner, or toByteArray fails.
     */
    fun saveLogin(authResponse: AuthResponseModel) {
        val storage = TermiusStorage.getInstance()
        val loginResult = authResponse.bulkAccountResponse
        storage.setApiKey(authResponse.apiKey)
        storage.setPlanType(loginResult.account.planType)
        storage.setProMode(loginResult.account.proMode)
        val editor = storage.preferences.edit()
            .putString("key_account_user_type", loginResult.account.userType)
            .putString("account_full_name", loginResult.account.fullName)
            .putBoolean("settings_two_factor_enabled", loginResult.account.twoFactorAuth)
        val team = loginResult.team
        // Without a team, the stored team entries and owner flag are removed, so a team from an
        // earlier login does not remain.
        if (team != null) {
            storage.keyValueStorage.putBytes("7465616D5F696E666F5F6E616D65", team.name.toByteArray())
            storage.keyValueStorage.putBytes("7465616D5F696E666F5F6F776E6572", team.owner.toByteArray())
            editor.putBoolean("key_is_team_owner", team.isOwner)
        } else {
            // Removes all four TEAM_ENTRIES keys, including the two this method never writes.
            TEAM_ENTRIES.forEach(storage.keyValueStorage::remove)
            editor.remove("key_is_team_owner")
        }
        editor.apply()
    }

    fun clearLogin() {
        val storage = TermiusStorage.getInstance()
        storage.setApiKey(null)
        storage.setPlanType(null)
        storage.setProMode(false)
        (TEAM_ENTRIES + listOf(CryptoSettings.ENCRYPTION_KEY, CryptoSettings.HMAC_KEY, PasswordStorage.PERSONAL_KEY_SET))
            .forEach(storage.keyValueStorage::remove)
        val editor = storage.preferences.edit()
        // ACCOUNT_SETTINGS also lists keys saveLogin never writes, such as key_account_now and the
        // period keys, so those are cleared here too.
        ACCOUNT_SETTINGS.forEach { editor.remove(it) }
        editor.apply()
    }

    private companion object {
        val TEAM_ENTRIES = listOf(
            "7465616D5F696E666F5F6E616D65",
            "7465616D5F696E666F5F6F776E6572",
            "7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579",
            "7465616D5F6F776E65725F7075626C69635F6B6579"
        )
        /**
         * A new account preference that should not outlive a log out needs its key added here.
         */
        val ACCOUNT_SETTINGS = listOf(
            "key_account_user_type", "key_is_team_owner", "key_account_now",
            "key_user_account_period_from", "key_user_account_period_until",
            "authorized_feature_show_create_team_promo", "expired_screen_type",
            "account_full_name", "settings_two_factor_enabled", CryptoRecoveryRepository.SCHEMA_VERSION
        )
    }
}
