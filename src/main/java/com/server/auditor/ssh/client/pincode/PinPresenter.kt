/*
 * Sets the contract between the lock-screen logic and its three screens. Each screen passes itself
 * to the matching attachView overload and sends user input through the on* methods. It is then
 * driven back through its own interface's show, update, enable and disable calls. PinViewModel
 * implements the presenter, and PinCodeModel describes a PIN entry's state, from the digits typed
 * so far to the stored code.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

/**
 * The lock screen's presenter and the three screens it drives: the PIN pad, the pattern and the
 * account password.
 */
interface PinPresenter {
    fun attachView(view: UnlockView)

    fun attachView(view: PinCodeView)

    fun attachView(view: PatternView)

    fun unlock(password: String)

    fun onPasswordChanged(password: String)

    /**
     * PinViewModel reads a negative digit as a delete.
     */
    fun onNumberClicked(digit: Int)

    /**
     * PinViewModel treats this and the next method alike: both open the account-password screen.
     */
    fun onUnlockWithMasterPasswordClicked()

    fun onUnlockWithMasterPasswordClick()

    fun onPatternStart()

    fun onPatternCellAdded(pattern: MutableList<LockPatternView.Cell>)

    fun onPatternDetected(pattern: MutableList<LockPatternView.Cell>)

    fun onPatternCleared()

    fun onContinueButtonClick()

    fun onCancelButtonClick()

    interface PinCodeView {
        fun showEnterOldPinCodeDescription()
        fun showSetNewPinCodeDescription()
        fun showConfirmPinCodeDescription()
        fun showRepeatPinCodeDescription()
        // Position is a dot index from 0; the view model shows as many dots as the PIN has digits,
        // at most six.
        fun updateDotState(position: Int, isActive: Boolean)
        fun updateDotVisibility(position: Int, isVisible: Boolean)
        fun enablePinButtons()
        fun disablePinButtons()
        fun showError(message: String)
        fun hideError()
        fun updateMasterPasswordButtonVisibility(isVisible: Boolean)
    }

    interface PatternView {
        fun initViews()
        fun clearPattern()
        fun freezePatternView()
        fun updateDisplayMode(displayMode: LockPatternView.DisplayMode)
        fun updateTextInfo(text: String)
        fun updateConfirmButtonTitle(textId: Int)
        fun updateConfirmButtonEnable(isEnable: Boolean)
        fun updatePositiveButtonVisibility(isVisible: Boolean)
        fun updateNegativeButtonVisibility(isVisible: Boolean)
        fun showError(message: String)
        fun hideError()
        fun updateMasterPasswordButtonVisibility(isVisible: Boolean)
    }

    interface UnlockView {
        fun initViews()
        fun enableUnlockButton()
        fun disableUnlockButton()
        fun enablePasswordInputField()
        fun disablePasswordInputField()
        fun showRequestProgress(status: String)
        fun hideRequestProgress()
        fun showAuthorizationError(message: String)
        fun hideAuthorizationError()
    }

    interface PinCodeModel {
        fun getEnteredLength(): Int
        /**
         * PinViewModel treats false as no change, so no dot is updated.
         */
        fun appendDigit(digit: Int): Boolean
        fun deleteDigit(): Boolean
        fun clearPin()
        fun isPinComplete(): Boolean
        /**
         * PinViewModel calls this on a complete first entry of a new PIN, just before switching to
         * the confirming step.
         */
        fun commitPin()
        fun isPinMatching(): Boolean
        fun savePin()
        fun resetPin()
        fun isPinSet(): Boolean
        fun setPinSet(pinSet: Boolean)
        fun isPinChanged(): Boolean
        fun isPinEmpty(): Boolean
        fun isLocked(): Boolean
        fun isConfirming(): Boolean
        fun setConfirming(confirming: Boolean)
        fun getPinLength(): Int
    }
}
