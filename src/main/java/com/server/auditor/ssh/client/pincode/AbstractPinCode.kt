/*
 * Keeps a digit-by-digit PIN entry buffer and a stored PIN hash, and answers a presenter's
 * questions about them through PinPresenter.PinCodeModel. loadPin must run first, because it fills
 * the default, empty and current PIN arrays that every comparison and savePin read, and it resets
 * the set, confirming and locked flags. Digits build up in the buffer until it holds the
 * subclass's PIN length. commitPin then hashes the buffer into pin and clears it, and savePin
 * writes pin under the subclass's storage key.
 */
package com.server.auditor.ssh.client.pincode

import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.crypto.storage.KeyValueStorage

abstract class AbstractPinCode(private val keyValueStorage: KeyValueStorage) : PinPresenter.PinCodeModel {
    private val pinCodeBuilder = StringBuilder()
    private lateinit var pin: ByteArray
    private lateinit var emptyPin: ByteArray
    private lateinit var defaultPin: ByteArray
    private var locked = false
    private var pinSet = false
    private var confirming = false
    abstract fun getStorageKey(): String
    abstract fun getDefaultPin(): ByteArray
    abstract fun getEmptyPin(): ByteArray

    override fun getEnteredLength(): Int {
        return pinCodeBuilder.length
    }

    override fun isPinMatching(): Boolean {
        // Hashes the typed digits with SHA-256 and compares the hash string's bytes with pin; the
        // buffer is left as it is, so the caller must commit or clear it afterwards.
        return EncryptionUtil.getSHA256(pinCodeBuilder.toString()).toByteArray().contentEquals(pin)
    }

    override fun commitPin() {
        pin = EncryptionUtil.getSHA256(pinCodeBuilder.toString()).toByteArray()
        pinCodeBuilder.clear()
    }

    override fun clearPin() {
        pinCodeBuilder.clear()
    }

    override fun isPinSet(): Boolean {
        return pinSet
    }

    override fun resetPin() {
        // After this, isPinEmpty is true, but nothing reaches storage until savePin.
        pin = emptyPin
    }

    override fun appendDigit(digit: Int): Boolean {
        // Returns false and leaves the buffer unchanged for a negative digit, or once the buffer
        // already holds getPinLength characters.
        if (digit >= 0 && pinCodeBuilder.length < getPinLength()) {
            pinCodeBuilder.append(digit.toString())
            return true
        }
        return false
    }

    override fun deleteDigit(): Boolean {
        if (pinCodeBuilder.isNotEmpty()) {
            pinCodeBuilder.deleteCharAt(pinCodeBuilder.length - 1)
            return true
        }
        return false
    }

    override fun isPinChanged(): Boolean {
        // Compares against the default marker, which loadPin passes to storage as the fallback
        // value for the key.
        return !pin.contentEquals(defaultPin)
    }

    override fun isPinEmpty(): Boolean {
        return pin.contentEquals(emptyPin)
    }

    override fun isPinComplete(): Boolean {
        return pinCodeBuilder.length == getPinLength()
    }

    override fun isLocked(): Boolean {
        return locked
    }

    override fun isConfirming(): Boolean {
        return confirming
    }

    fun loadPin() {
        defaultPin = getDefaultPin()
        emptyPin = getEmptyPin()
        pin = keyValueStorage.getBytes(getStorageKey(), defaultPin)
        // A stored empty marker turns pinSet off; the default fallback and any real hash count as
        // set.
        setPinSet(!pin.contentEquals(emptyPin))
        setConfirming(false)
        setLocked(false)
    }

    override fun savePin() {
        keyValueStorage.putBytes(getStorageKey(), pin)
    }

    override fun setConfirming(confirming: Boolean) {
        this.confirming = confirming
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun setPinSet(pinSet: Boolean) {
        this.pinSet = pinSet
    }
}
