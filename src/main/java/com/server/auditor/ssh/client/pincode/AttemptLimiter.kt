package com.server.auditor.ssh.client.pincode

/**
 * Counts wrong unlock attempts and locks input for a while after each one.
 */
interface AttemptLimiter {
    fun reset()

    fun onFailedAttempt()

    fun isLocked(): Boolean

    fun getRemainingSeconds(): Long

    fun getRemainingMillis(): Long
}
