package com.server.auditor.ssh.client.app.t

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * One countdown at a time, ticking once a second in the caller's scope, so the callback is called
 * on the scope's thread.
 */
class CoroutineContextProvider(dispatcher: ExecutorCoroutineDispatcher) {
    interface TimerCallback {
        fun onCountdownFinished()
        fun onCountdownTick(secondsLeft: Int)
    }

    private var timer: Job? = null

    fun cancel() {
        timer?.cancel()
        timer = null
    }

    /** Ticks with the seconds left until the given epoch second, then finishes. */
    fun startTimer(scope: CoroutineScope, endEpochSeconds: Long, callback: TimerCallback) {
        timer?.cancel()
        var secondsLeft = (endEpochSeconds - System.currentTimeMillis() / 1000L).toInt()
        timer = scope.launch {
            while (secondsLeft > 0) {
                delay(1000L)
                if (--secondsLeft > 0) callback.onCountdownTick(secondsLeft)
            }
            callback.onCountdownFinished()
        }
    }
}
