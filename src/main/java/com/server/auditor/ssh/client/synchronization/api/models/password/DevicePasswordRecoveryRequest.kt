package com.server.auditor.ssh.client.synchronization.api.models.password

import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySetRequest

/**
 * Sets a new password with the code e-mailed to the account: the password goes as its SHA-256,
 * with the personal key set, the local records and the new salts.
 */
data class DevicePasswordRecoveryRequest(
    @SerializedName("jwt_token") val jwtToken: String,
    @SerializedName("password") val encodedPassword: String,
    @SerializedName("encrypted_personal_key_set") val encryptedPersonalKeySet: EncryptedPersonalKeySetRequest,
    val types: List<Any>,
    val salt: String,
    @SerializedName("hmac_salt") val hmacSalt: String
)
