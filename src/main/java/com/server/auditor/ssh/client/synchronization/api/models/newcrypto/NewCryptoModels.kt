package com.server.auditor.ssh.client.synchronization.api.models.newcrypto

import com.google.gson.annotations.SerializedName

/** A device of the account whose app can't yet open data under the new crypto. */
data class StaleDeviceObject(val id: Int, val name: String)

/** A team member who still has such a device. */
data class StaleMemberObject(val id: Int, val email: String)

data class StaleDevicesResponse(val objects: List<StaleDeviceObject>)

data class StaleMembersResponse(val objects: List<StaleMemberObject>)

/** The salt for the SRP verifier and the identity it goes with. */
data class SrpSaltResponse(val salt: String, val username: String)

data class PersonalKeySetResponse(@SerializedName("encrypted_personal_key") val encryptedPersonalKey: String)

/** New Base64 salts for the account's encryption and HMAC keys. */
data class RegeneratedSaltsResponse(val salt: String, @SerializedName("hmac_salt") val hmacSalt: String)

/** Seconds until another e-mailed code may be asked for. */
data class PasswordCodeResponse(@SerializedName("resend_after") val resendAfter: Int)
