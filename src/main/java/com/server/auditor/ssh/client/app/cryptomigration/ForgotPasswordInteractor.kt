package com.server.auditor.ssh.client.app.cryptomigration

import com.server.auditor.ssh.client.app.t.CoroutineContextProvider
import com.server.auditor.ssh.client.app.t.NetworkRepository
import com.server.auditor.ssh.client.app.t.NetworkRepository.CodeRequestResult
import com.server.auditor.ssh.client.utils.exhaustive
import kotlinx.coroutines.CoroutineScope

/**
 * The e-mailed code for setting a new password: asks for it, counts down until another may be
 * asked for, and puts the outcome of a failed attempt on the code's status line.
 */
class ForgotPasswordInteractor(
    private val listener: ForgotPasswordListener,
    private val networkRepository: NetworkRepository,
    private val timer: CoroutineContextProvider
) : CoroutineContextProvider.TimerCallback {
    interface ForgotPasswordListener {
        fun onSendingCode()
        fun onCodeSent()
        fun onCodeCanResend()
        fun onCodeExpired()
        fun onCodeInvalidResendAvailable()
        fun onCodeResendFailed()
        fun onCodeResendNotYetAvailable(seconds: Int)
        fun onResendTimerTick(seconds: Int)
        fun onCodeNetworkError()
        fun onPasswordUpdateError(message: String)
        fun onHideCodeStatus()
    }

    // While set, the status line says the code was wrong rather than that it was sent.
    private var codeRejected = false
    private var secondsUntilResend = 0

    suspend fun requestCode(scope: CoroutineScope) {
        timer.cancel()
        codeRejected = false
        secondsUntilResend = 0
        listener.onSendingCode()
        val result = networkRepository.requestCode()
        // Ends the sending progress and shows the status line, which each outcome then fills.
        listener.onCodeSent()
        when (result) {
            is CodeRequestResult.Sent -> startResendTimer(scope, result.resendAfter)
            is CodeRequestResult.Throttled -> startResendTimer(scope, result.seconds)
            CodeRequestResult.NetworkError -> listener.onCodeNetworkError()
            is CodeRequestResult.Error -> listener.onPasswordUpdateError(result.message)
        }.exhaustive
    }

    /** 1: the code has expired; 0: the code is wrong; anything else: the attempt failed otherwise. */
    fun reportFailure(reason: Int) {
        when (reason) {
            1 -> {
                timer.cancel()
                secondsUntilResend = 0
                listener.onCodeExpired()
            }
            0 -> {
                codeRejected = true
                listener.onCodeResendFailed()
                if (secondsUntilResend > 0) listener.onCodeResendNotYetAvailable(secondsUntilResend)
            }
            else -> listener.onHideCodeStatus()
        }
    }

    private fun startResendTimer(scope: CoroutineScope, seconds: Int) {
        secondsUntilResend = seconds
        if (seconds <= 0) return listener.onCodeCanResend()
        listener.onResendTimerTick(seconds)
        timer.startTimer(scope, System.currentTimeMillis() / 1000L + seconds, this)
    }

    override fun onCountdownTick(secondsLeft: Int) {
        secondsUntilResend = secondsLeft
        if (codeRejected) listener.onCodeResendNotYetAvailable(secondsLeft) else listener.onResendTimerTick(secondsLeft)
    }

    override fun onCountdownFinished() {
        secondsUntilResend = 0
        if (codeRejected) listener.onCodeInvalidResendAvailable() else listener.onCodeCanResend()
    }
}
