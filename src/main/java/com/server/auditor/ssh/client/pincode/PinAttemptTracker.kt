/*
 * Limits PIN entry after failures by keeping a failed-attempt count and the time of the latest
 * failure. Both live in companion-object fields shared by every instance and are mirrored to the
 * key-value storage. Each failure raises the count and restarts the lock window, which lasts the
 * count's Fibonacci term in minutes. reset clears both values. restoreState must run before the
 * lock queries to reload the fields, since they otherwise start at zero.
 */
package com.server.auditor.ssh.client.pincode

import android.os.SystemClock
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage
import org.apache.commons.lang3.math.NumberUtils

class PinAttemptTracker(private val keyValueStorage: KeyValueStorage) : AttemptLimiter {

    companion object {
        private var lockTimestamp : Long = 0
            get() {
                return field
            }

        private var attemptCount : Int = 0
            get() {
                return field
            }

        // Lock duration in minutes grows along the sequence 1, 2, 3, 5, 8, ...
        private fun fibonacci(n: Int): Int {
            if (n <= 0) {
                return 0
            }
            // Pairs step (1,1), (1,2), (2,3), (3,5), and taking each second value gives 1, 2, 3,
            // 5; elementAt(n - 1) picks the n-th, so n = 4 yields 5.
            return generateSequence(1 to 1) { it.second to it.first + it.second }.map { it.second }.elementAt(n - 1)
        }

        private fun getLockEnd(): Long {
            // Uses the elapsedRealtime clock, like the stored timestamp; a failure at 100,000 ms
            // with count 3 ends the lock at 100,000 + 3 × 60,000 = 280,000.
            return lockTimestamp + fibonacci(attemptCount) * 60000L
        }
    }

    override fun reset() {
        attemptCount = 0
        keyValueStorage.putBytes("6C6F636B5F74696D655F6D756C7469706C6965725F6B6579", 0.toString().toByteArray(charset("UTF-8")))
        lockTimestamp = 0
        keyValueStorage.putBytes("6C6F636B65645F74696D655F6B6579", 0.toLong().toString().toByteArray(charset("UTF-8")))
    }

    override fun onFailedAttempt() {
        attemptCount += 1
        keyValueStorage.putBytes("6C6F636B5F74696D655F6D756C7469706C6965725F6B6579", attemptCount.toString().toByteArray(charset("UTF-8")))
        lockTimestamp = SystemClock.elapsedRealtime()
        keyValueStorage.putBytes("6C6F636B65645F74696D655F6B6579", lockTimestamp.toString().toByteArray(charset("UTF-8")))
    }

    override fun isLocked(): Boolean {
        return SystemClock.elapsedRealtime() < getLockEnd()
    }

    override fun getRemainingSeconds(): Long {
        // Negative once the lock has ended; integer division truncates, so 1,500 ms left reports
        // 1.
        return (getLockEnd() - SystemClock.elapsedRealtime()) / 1000
    }

    override fun getRemainingMillis(): Long {
        return getLockEnd() - SystemClock.elapsedRealtime()
    }

    fun restoreState() {
        attemptCount = keyValueStorage.getBytes("6C6F636B5F74696D655F6D756C7469706C6965725F6B6579", "0".toByteArray()).toString(charset("UTF-8")).toInt()
        lockTimestamp = NumberUtils.toLong(keyValueStorage.getBytes("6C6F636B65645F74696D655F6B6579", "0".toByteArray()).toString(charset("UTF-8")), 0L)
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // elapsedRealtime restarts from zero at boot, so a stored time ahead of the current clock
        // is dropped and persisted as 0, while the attempt count is kept.
        if (attemptCount > 0 && lockTimestamp > elapsedRealtime) {
            lockTimestamp = 0
            keyValueStorage.putBytes("6C6F636B65645F74696D655F6B6579", 0.toLong().toString().toByteArray(charset("UTF-8")))
        }
    }
}
