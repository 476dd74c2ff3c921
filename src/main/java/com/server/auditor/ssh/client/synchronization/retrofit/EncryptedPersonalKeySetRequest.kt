/*
 * Serializes as {"value": ...}, nested inside the password recovery request.
 */
package com.server.auditor.ssh.client.synchronization.retrofit

data class EncryptedPersonalKeySetRequest(val value: String)
