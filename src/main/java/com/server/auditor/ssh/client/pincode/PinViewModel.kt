/*
 * Runs the lock screen. start picks the PIN size and whether the pattern or the PIN screen shows,
 * and each screen then attaches and feeds its input back. Input is checked against the stored PINs
 * or a SHA-1 of the pattern, and a wrong attempt goes to the attempt tracker and locks input for
 * the remaining seconds. Setting a lock asks for the code twice, then saves it and clears the
 * other lock kinds. The activity watches screen to swap fragments and result to finish with that
 * code.
 */
package com.server.auditor.ssh.client.pincode

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.pincode.pattern.LockPatternFragment
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import com.server.auditor.ssh.client.precrypto.repositories.CryptoKeyRepository.SecurityTokenResultState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The lock screen's state: which screen shows, the PIN or pattern being checked or set, the
 * lockout after wrong attempts, and the result the screen ends with.
 */
class PinViewModel : ViewModel(), PinPresenter {
    /**
     * A null value tells the activity that start has not run yet.
     */
    val screen = MutableLiveData<Class<out Fragment>>()
    val result = MutableLiveData<Int>()

    private val context = TermiusApplication.getTermiusAppContext()
    private val storage = TermiusStorage.getInstance().keyValueStorage
    /**
     * Both PIN sizes load here; start decides which one pinCode points at.
     */
    private val fourDigitPinCode = FourDigitPinCode(storage).apply { loadPin() }
    private val sixDigitPinCode = SixDigitPinCode(storage).apply { loadPin() }
    private val attemptLimiter = PinAttemptTracker(storage).apply { restoreState() }
    private var pinCode: AbstractPinCode = fourDigitPinCode
    private var action = ACTION_ENTER
    /**
     * True while an existing PIN must be entered before a new one can be set.
     */
    private var changing = false
    /**
     * Hash of the first drawing while setting a pattern; null until continue is pressed once.
     */
    private var firstPattern: String? = null
    /**
     * Hash of the latest accepted drawing, stored when confirm is pressed.
     */
    private var drawnPattern = ""
    private var pinCodeView: PinPresenter.PinCodeView? = null
    private var patternView: PinPresenter.PatternView? = null
    private var unlockView: PinPresenter.UnlockView? = null

    fun start(action: String?) {
        this.action = action ?: ACTION_ENTER
        // && binds tighter than ||. Six digits are used when the action asks for six, or when it
        // does not ask for four and a six-digit PIN is set. For example, ACTION_ENTER with a
        // six-digit PIN set uses six, and ACTION_SET_4 always stays at four.
        if (this.action == ACTION_SET_6 || this.action != ACTION_SET_4 && isSet(sixDigitPinCode)) {
            pinCode = sixDigitPinCode
        }
        // For example, ACTION_SET_4 with a four-digit PIN already set makes changing true, so the
        // old PIN is asked for first.
        changing = isSetting() && isSet(pinCode)
        // ACTION_SET_PATTERN counts as setting because it starts with ACTION_SET; ACTION_CONFIRM
        // does not. A stored pattern wins over the PINs only when not setting.
        val pattern = this.action == ACTION_SET_PATTERN || !isSetting() && isPatternSet()
        screen.value = if (pattern) LockPatternFragment::class.java else PinCodeFragment::class.java
    }

    private fun isSetting() = action.startsWith(ACTION_SET)

    private fun isSet(model: AbstractPinCode) = model.isPinSet() && model.isPinChanged()

    /**
     * A missing key reads as DISABLED_PATTERN, so absent and turned off both mean no pattern.
     */
    private fun isPatternSet() = !storage.getBytes(PATTERN_KEY, DISABLED_PATTERN).contentEquals(DISABLED_PATTERN)

    /**
     * Offered only when unlocking or confirming, and only to a logged-in account.
     */
    private fun canUseMasterPassword() = !isSetting() && TermiusStorage.getInstance().isLoggedIn()

    private fun getString(id: Int, vararg args: Any): String = context.getString(id, *args)

    override fun attachView(view: PinPresenter.PinCodeView) {
        pinCodeView = view
        pinCode.clearPin()
        // Dots past the PIN's length are hidden; a four-digit PIN hides dots 4 and 5.
        for (i in 0 until MAX_PIN_LENGTH) {
            view.updateDotVisibility(i, i < pinCode.getPinLength())
        }
        view.updateMasterPasswordButtonVisibility(canUseMasterPassword())
        showPinStep()
        // Re-applies a lockout still running when a screen attaches again.
        if (attemptLimiter.isLocked()) {
            lockInput()
        }
    }

    private fun showPinStep() {
        val view = pinCodeView ?: return
        // Order matters. The repeat step outranks the others, and changing outranks plain setting
        // because changing also implies setting. Unlocking falls through to the old-PIN text.
        when {
            pinCode.isConfirming() -> view.showRepeatPinCodeDescription()
            changing -> view.showEnterOldPinCodeDescription()
            isSetting() -> view.showSetNewPinCodeDescription()
            action == ACTION_CONFIRM -> view.showConfirmPinCodeDescription()
            else -> view.showEnterOldPinCodeDescription()
        }
        for (i in 0 until pinCode.getPinLength()) {
            view.updateDotState(i, false)
        }
    }

    override fun onNumberClicked(digit: Int) {
        if (pinCode.isLocked()) {
            return
        }
        // A negative digit is a delete, after which the dot at the new length goes dark: with
        // three digits typed, dot 2 turns off.
        if (digit < 0) {
            if (pinCode.deleteDigit()) {
                pinCodeView?.updateDotState(pinCode.getEnteredLength(), false)
            }
            return
        }
        if (!pinCode.appendDigit(digit)) {
            return
        }
        // The dot just filled is at length minus one, so the first digit lights dot 0.
        pinCodeView?.updateDotState(pinCode.getEnteredLength() - 1, true)
        pinCodeView?.hideError()
        if (pinCode.isPinComplete()) {
            onPinComplete()
        }
    }

    private fun onPinComplete() {
        when {
            // On the repeat of a new PIN, a match saves it, turns off the other lock kinds and
            // ends with RESULT_OK. A mismatch returns to the first entry with an error.
            pinCode.isConfirming() -> if (pinCode.isPinMatching()) {
                pinCode.savePin()
                pinCode.setPinSet(true)
                disableLocksExcept(pinCode)
                result.value = Activity.RESULT_OK
            } else {
                pinCode.setConfirming(false)
                pinCodeView?.showError(getString(R.string.lock_pins_do_not_match))
            }
            // Covers unlocking, confirming and the old-PIN step of a change. A match clears the
            // attempt count, then either moves on to the new PIN or unlocks.
            !isSetting() || changing -> if (!pinCode.isPinMatching()) {
                onWrongAttempt()
            } else {
                attemptLimiter.reset()
                if (changing) changing = false else onUnlocked()
            }
            else -> {
                pinCode.commitPin()
                pinCode.setConfirming(true)
            }
        }
        pinCode.clearPin()
        showPinStep()
    }

    /**
     * When a PIN is kept, the other PIN is reset and saved, and the pattern is marked disabled.
     * With null (a new pattern), both PINs are cleared and the stored pattern stays.
     */
    private fun disableLocksExcept(model: AbstractPinCode?) {
        for (other in listOf(fourDigitPinCode, sixDigitPinCode)) {
            if (other != model) {
                other.resetPin()
                other.savePin()
            }
        }
        if (model != null) {
            storage.putBytes(PATTERN_KEY, DISABLED_PATTERN)
        }
    }

    private fun onWrongAttempt() {
        attemptLimiter.onFailedAttempt()
        lockInput()
    }

    /**
     * Locks the model so onNumberClicked ignores digits and shows the wait on whichever screens
     * are attached. Input reopens one second after the reported time: 30 s reported waits 31000
     * ms. The wait runs in viewModelScope, so it stops if the view model is cleared.
     */
    private fun lockInput() {
        val seconds = attemptLimiter.getRemainingSeconds()
        pinCode.setLocked(true)
        pinCodeView?.disablePinButtons()
        pinCodeView?.showError(getString(R.string.lock_pin_wrong, seconds))
        patternView?.freezePatternView()
        patternView?.showError(getString(R.string.lock_pattern_wrong, seconds))
        viewModelScope.launch {
            delay((seconds + 1) * 1000)
            pinCode.setLocked(false)
            pinCodeView?.enablePinButtons()
            pinCodeView?.hideError()
            patternView?.clearPattern()
            patternView?.hideError()
        }
    }

    private fun onUnlocked() {
        // Only the unlock action records the app as unlocked, with the flag encoded for its own
        // key and the time in milliseconds as decimal text. Confirming just returns RESULT_OK.
        if (action == ACTION_ENTER) {
            storage.putBytes(APP_LOCKED_KEY, PinCodeValueEncoder.encode(false, APP_LOCKED_KEY).toByteArray())
            storage.putBytes(UNLOCK_TIME_KEY, System.currentTimeMillis().toString().toByteArray())
        }
        result.value = Activity.RESULT_OK
    }

    override fun attachView(view: PinPresenter.PatternView) {
        patternView = view
        view.initViews()
        // The continue and cancel buttons appear only when setting a pattern.
        view.updatePositiveButtonVisibility(isSetting())
        view.updateNegativeButtonVisibility(isSetting())
        view.updateMasterPasswordButtonVisibility(canUseMasterPassword())
        showPatternStep()
        if (attemptLimiter.isLocked()) {
            lockInput()
        }
    }

    private fun showPatternStep() {
        val view = patternView ?: return
        view.updateConfirmButtonEnable(false)
        view.updateConfirmButtonTitle(if (firstPattern == null) R.string.lock_pattern_continue else R.string.lock_pattern_confirm)
        view.updateTextInfo(getString(when {
            !isSetting() -> R.string.lock_pattern_draw
            firstPattern == null -> R.string.lock_pattern_draw_new
            else -> R.string.lock_pattern_repeat
        }))
    }

    override fun onPatternStart() {
        patternView?.hideError()
        patternView?.updateConfirmButtonEnable(false)
    }

    override fun onPatternCellAdded(pattern: MutableList<LockPatternView.Cell>) {
    }

    override fun onPatternCleared() {
    }

    override fun onPatternDetected(pattern: MutableList<LockPatternView.Cell>) {
        // Each cell becomes one digit, row*3+column. Going down the left side and then right along
        // the bottom gives "0367", and the SHA-1 of that string is what gets stored or compared.
        val code = EncryptionUtil.getSHA1(pattern.joinToString("") { (it.row * 3 + it.column).toString() })
        when {
            // Compared as bytes with the stored value; a miss shows the drawing as wrong and
            // starts a lockout.
            !isSetting() -> if (storage.getBytes(PATTERN_KEY, DISABLED_PATTERN).contentEquals(code.toByteArray())) {
                attemptLimiter.reset()
                onUnlocked()
            } else {
                patternView?.updateDisplayMode(LockPatternView.DisplayMode.Wrong)
                onWrongAttempt()
            }
            // A first drawing, or a repeat equal to it, is accepted and makes confirm available.
            firstPattern == null || code == firstPattern -> {
                drawnPattern = code
                patternView?.updateConfirmButtonEnable(true)
            }
            else -> {
                // A differing repeat is refused, and confirm stays disabled because onPatternStart
                // turned it off.
                patternView?.updateDisplayMode(LockPatternView.DisplayMode.Wrong)
                patternView?.showError(getString(R.string.lock_patterns_do_not_match))
            }
        }
    }

    override fun onContinueButtonClick() {
        if (firstPattern == null) {
            firstPattern = drawnPattern
            patternView?.clearPattern()
            showPatternStep()
            return
        }
        // drawnPattern equals firstPattern here, since only matching repeats are accepted.
        storage.putBytes(PATTERN_KEY, drawnPattern.toByteArray())
        disableLocksExcept(null)
        result.value = Activity.RESULT_OK
    }

    override fun onCancelButtonClick() {
        result.value = Activity.RESULT_CANCELED
    }

    override fun onUnlockWithMasterPasswordClicked() {
        // The activity replaces the fragment only when its class differs from the one shown.
        screen.value = MasterPasswordUnlockFragment::class.java
    }

    override fun onUnlockWithMasterPasswordClick() {
        onUnlockWithMasterPasswordClicked()
    }

    override fun attachView(view: PinPresenter.UnlockView) {
        unlockView = view
        view.initViews()
        view.disableUnlockButton()
    }

    override fun onPasswordChanged(password: String) {
        unlockView?.hideAuthorizationError()
        if (password.isEmpty()) unlockView?.disableUnlockButton() else unlockView?.enableUnlockButton()
    }

    override fun unlock(password: String) {
        val view = unlockView ?: return
        view.disablePasswordInputField()
        view.disableUnlockButton()
        view.hideAuthorizationError()
        view.showRequestProgress(getString(R.string.lock_master_password_checking))
        viewModelScope.launch {
            // The password's SHA-256 goes to the key repository's security-token request; only a
            // Success result unlocks.
            val state = ServiceLocator2.getCryptoKeyRepository().getSecurityToken(EncryptionUtil.getSHA256(password))
            unlockView?.hideRequestProgress()
            if (state is SecurityTokenResultState.Success) {
                attemptLimiter.reset()
                onUnlocked()
                return@launch
            }
            unlockView?.enablePasswordInputField()
            unlockView?.enableUnlockButton()
            // A wrong password and any other failure get different messages, and neither counts
            // toward the lockout.
            val message = if (state is SecurityTokenResultState.InvalidPassword) R.string.lock_master_password_wrong
                else R.string.lock_master_password_failed
            unlockView?.showAuthorizationError(getString(message))
        }
    }

    private companion object {
        const val ACTION_ENTER = "pin_screen_action_enter"
        const val ACTION_CONFIRM = "pin_screen_action_confirm_4"
        const val ACTION_SET = "pin_screen_action_set"
        const val ACTION_SET_4 = "pin_screen_action_set_4"
        const val ACTION_SET_6 = "pin_screen_action_set_6"
        const val ACTION_SET_PATTERN = "pin_screen_action_set_pattern"
        const val MAX_PIN_LENGTH = 6
        const val PATTERN_KEY = "70696E5F73637265656E5F6C6F636B5F636F6465"
        const val APP_LOCKED_KEY = "6170705F6C6F636B6564"
        const val UNLOCK_TIME_KEY = "6170705F756E6C6F636B5F74696D65"
        val DISABLED_PATTERN = EncryptionUtil.getSHA1("disabled_lock_pattern").toByteArray()
    }
}
