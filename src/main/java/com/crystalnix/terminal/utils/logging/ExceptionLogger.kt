package com.crystalnix.terminal.utils.logging

import android.util.Log

/**
 * Crash reporting: writes each reported throwable to the Android log.
 */
object ExceptionLogger {
    private const val TAG = "ExceptionLogger"

    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
    }
}
