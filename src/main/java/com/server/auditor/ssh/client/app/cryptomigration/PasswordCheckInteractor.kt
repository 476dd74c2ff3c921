package com.server.auditor.ssh.client.app.cryptomigration

import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.util.Locale

/**
 * Scores a new password with zxcvbn, and looks it up among leaked passwords by the range query of
 * the leaked-password service: only the first five hex digits of its SHA-1 leave the device.
 */
class PasswordCheckInteractor(
    private val listener: PasswordCheckListener,
    private val dispatcher: ExecutorCoroutineDispatcher
) {
    interface PasswordCheckListener {
        fun onPasswordStrengthChanged(strength: Strength)
        fun onPasswordWarningChanged(warning: String)
        fun onSuggestionsChanged(suggestion: List<String>)
        fun onHibpCheckingStarted()
        fun onHibpCheckingHidden()
        fun onHibpButtonHidden()
        fun onHibpSuggestionShown()
        fun onHibpCheckFailed()
        fun onHowDoWeKnowShown()
        fun onHowDoWeKnowHidden()
    }

    private val zxcvbn by lazy { Zxcvbn() }

    /** Scores the password; a non-empty one may then be checked for leaks. */
    suspend fun checkPassword(password: String, userInputs: List<String>) {
        val strength = withContext(dispatcher) { zxcvbn.measure(password, userInputs) }
        listener.onPasswordStrengthChanged(strength)
        listener.onPasswordWarningChanged(strength.feedback.getWarning(Locale.ENGLISH))
        listener.onSuggestionsChanged(strength.feedback.getSuggestions(Locale.ENGLISH))
        listener.onHowDoWeKnowHidden()
        if (password.isEmpty()) listener.onHibpButtonHidden() else listener.onHibpSuggestionShown()
    }

    /** Tells how often the password was seen in leaks, or that it wasn't. */
    suspend fun checkHibp(password: String) {
        listener.onHibpCheckingStarted()
        val count = try {
            withContext(dispatcher) { leakCount(password) }
        } catch (e: IOException) {
            return listener.onHibpCheckFailed()
        }
        listener.onHibpCheckingHidden()
        val context = TermiusApplication.getTermiusAppContext()
        listener.onPasswordWarningChanged(
            if (count > 0) context.resources.getQuantityString(R.plurals.hibp_password_leaked, count, count)
            else context.getString(R.string.hibp_password_not_leaked)
        )
        listener.onHowDoWeKnowShown()
    }

    private fun leakCount(password: String): Int {
        val hash = EncryptionUtil.getSHA1(password).uppercase(Locale.ENGLISH)
        val request = Request.Builder().url(RetrofitHelper.getBaseUrl() + "range/" + hash.take(5)).build()
        OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
            // Each line is "SUFFIX:COUNT" for one leaked hash with this prefix.
            return response.body()!!.string().lineSequence()
                .map { it.trim().split(':') }
                .firstOrNull { it.size == 2 && it[0].equals(hash.drop(5), ignoreCase = true) }
                ?.get(1)?.toIntOrNull() ?: 0
        }
    }
}
