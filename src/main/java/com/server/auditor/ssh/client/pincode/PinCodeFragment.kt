/*
 * Runs a PIN entry screen with ten digit keys, a backspace key, six dot and underline slots, a
 * prompt line and an error line. Every key press goes to a PinPresenter, which is the PinViewModel
 * scoped to the hosting activity. The presenter drives the screen back through the PinCodeView
 * callbacks. Each callback wraps its view work in lifecycleScope.launchWhenStarted, so that work
 * waits until the fragment is at least STARTED. onViewCreated must bind the lateinit view arrays
 * before attaching the presenter, because the listeners and callbacks read those arrays.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.ViewIds
import com.server.auditor.ssh.client.app.TermiusStorage

class PinCodeFragment : Fragment(), PinPresenter.PinCodeView {
    /**
     * The six PIN slots. The presenter addresses them by a zero-based position, and entry i here
     * pairs with entry i of underlineArray.
     */
    private lateinit var dotArray: Array<ImageView>
    private lateinit var underlineArray: Array<View>
    private lateinit var pinPresenter: PinPresenter

    private lateinit var buttonArray: Array<Button>

    /**
     * Needs the inflated view, so it can only run from onViewCreated or later. The digit keys are
     * stored as 1 to 9 and then 0.
     */
    private fun bindNumberButtons() {
        buttonArray = arrayOf(
            requireView().findViewById(ViewIds.buttonNumPin1),
            requireView().findViewById(ViewIds.buttonNumPin2),
            requireView().findViewById(ViewIds.buttonNumPin3),
            requireView().findViewById(ViewIds.buttonNumPin4),
            requireView().findViewById(ViewIds.buttonNumPin5),
            requireView().findViewById(ViewIds.buttonNumPin6),
            requireView().findViewById(ViewIds.buttonNumPin7),
            requireView().findViewById(ViewIds.buttonNumPin8),
            requireView().findViewById(ViewIds.buttonNumPin9),
            requireView().findViewById(ViewIds.buttonNumPin0)
        )
    }

    private fun setupKeyListeners() {
        // One shared listener serves every key and dispatches on the clicked view's id against the
        // R.id constants. An id with no matching branch does nothing.
        val listener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                when (view.id) {
                    // Backspace reaches the presenter through the same digit channel, using -1 as
                    // its marker instead of a digit.
                    R.id.buttonBackSpace -> pinPresenter.onNumberClicked(-1)
                    R.id.buttonNumPin1 -> pinPresenter.onNumberClicked(1)
                    R.id.buttonNumPin2 -> pinPresenter.onNumberClicked(2)
                    R.id.buttonNumPin3 -> pinPresenter.onNumberClicked(3)
                    R.id.buttonNumPin4 -> pinPresenter.onNumberClicked(4)
                    R.id.buttonNumPin5 -> pinPresenter.onNumberClicked(5)
                    R.id.buttonNumPin6 -> pinPresenter.onNumberClicked(6)
                    R.id.buttonNumPin7 -> pinPresenter.onNumberClicked(7)
                    R.id.buttonNumPin8 -> pinPresenter.onNumberClicked(8)
                    R.id.buttonNumPin9 -> pinPresenter.onNumberClicked(9)
                    R.id.buttonNumPin0 -> pinPresenter.onNumberClicked(0)
                }
            }
        }
        // Every digit button gets this same listener, so the order of buttonArray has no effect on
        // which digit is sent.
        for (button in buttonArray) {
            button.setOnClickListener(listener)
        }

        // Backspace is not in buttonArray, so it gets the listener separately here.
        requireView().findViewById<ImageButton>(ViewIds.buttonBackSpace)
            .setOnClickListener(listener)
    }

    private fun bindDotImages() {
        dotArray = arrayOf(
            requireView().findViewById(ViewIds.imageDot1),
            requireView().findViewById(ViewIds.imageDot2),
            requireView().findViewById(ViewIds.imageDot3),
            requireView().findViewById(ViewIds.imageDot4),
            requireView().findViewById(ViewIds.imageDot5),
            requireView().findViewById(ViewIds.imageDot6)
        )
    }

    private fun bindUnderlines() {
        underlineArray = arrayOf(
            requireView().findViewById(ViewIds.dotUnderline1),
            requireView().findViewById(ViewIds.dotUnderline2),
            requireView().findViewById(ViewIds.dotUnderline3),
            requireView().findViewById(ViewIds.dotUnderline4),
            requireView().findViewById(ViewIds.dotUnderline5),
            requireView().findViewById(ViewIds.dotUnderline6)
        )
    }

    // Override methods for PinCodeView interface
    override fun showEnterOldPinCodeDescription() {
        // launchWhenStarted delays the text change until the lifecycle reaches STARTED. This lets
        // the presenter call the method before the screen is visible without touching views too
        // early.
        lifecycleScope.launchWhenStarted {
            val textInPinScreen = requireView().findViewById<TextView>(ViewIds.textInPinScreen)
            textInPinScreen.setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun showSetNewPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            val textInPinScreen = requireView().findViewById<TextView>(ViewIds.textInPinScreen)
            textInPinScreen.setText(R.string.set_new_code)
        }
    }

    /**
     * The confirm step shows the same title string as the old-PIN step, so the two prompts look
     * the same to the user.
     */
    override fun showConfirmPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            val textInPinScreen = requireView().findViewById<TextView>(ViewIds.textInPinScreen)
            textInPinScreen.setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun showRepeatPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            val textInPinScreen = requireView().findViewById<TextView>(ViewIds.textInPinScreen)
            textInPinScreen.setText(R.string.repeat_code)
        }
    }

    /**
     * An inactive slot hides only its dot with INVISIBLE and keeps its underline visible, so the
     * slot keeps its place. For example, position 2 with isActive false hides the third dot while
     * the third underline stays shown. A position at or past the array size, or unequal array
     * sizes, leaves the screen unchanged.
     */
    override fun updateDotState(position: Int, isActive: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (position < dotArray.size && dotArray.size == underlineArray.size) {
                if (isActive) {
                    dotArray[position].visibility = View.VISIBLE
                    underlineArray[position].visibility = View.VISIBLE
                } else {
                    dotArray[position].visibility = View.INVISIBLE
                    underlineArray[position].visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Unlike updateDotState, hiding here uses GONE on both the dot and the underline. The slot
     * then takes no space, and the remaining slots move to fill it.
     */
    override fun updateDotVisibility(position: Int, isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (position < dotArray.size && dotArray.size == underlineArray.size) {
                if (isVisible) {
                    dotArray[position].visibility = View.VISIBLE
                    underlineArray[position].visibility = View.VISIBLE
                } else {
                    dotArray[position].visibility = View.GONE
                    underlineArray[position].visibility = View.GONE
                }
            }
        }
    }

    /**
     * The keypad container is made visible before its keys are enabled, and backspace is enabled
     * along with the digit buttons.
     */
    override fun enablePinButtons() {
        lifecycleScope.launchWhenStarted {
            val numberPadContainer = requireView().findViewById<CardView>(ViewIds.numpad_view_group)
            numberPadContainer.visibility = View.VISIBLE
            for (button in buttonArray) {
                button.isEnabled = true
            }
            requireView().findViewById<ImageButton>(ViewIds.buttonBackSpace).isEnabled = true
        }
    }

    /**
     * Disables every key and then hides the keypad with INVISIBLE. The keypad keeps its space, so
     * the layout does not shift while it is hidden.
     */
    override fun disablePinButtons() {
        lifecycleScope.launchWhenStarted {
            for (button in buttonArray) {
                button.isEnabled = false
            }
            requireView().findViewById<ImageButton>(ViewIds.buttonBackSpace).isEnabled = false
            requireView().findViewById<CardView>(ViewIds.numpad_view_group).visibility = View.INVISIBLE
        }
    }

    /**
     * The message text is set before the error view is made visible, so the old text is never
     * shown.
     */
    override fun showError(message: String) {
        lifecycleScope.launchWhenStarted {
            val errorTextView =
                requireView().findViewById<AppCompatTextView>(ViewIds.error_text)
            errorTextView.text = message
            requireView().findViewById<AppCompatTextView>(ViewIds.error_text).visibility =
                View.VISIBLE
        }
    }

    /**
     * Uses INVISIBLE instead of GONE, so the error line keeps its space whether or not an error is
     * shown.
     */
    override fun hideError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(ViewIds.error_text).visibility =
                View.INVISIBLE
        }
    }

    /**
     * Each call that shows the button sets a new click listener, which replaces any earlier one.
     * Hiding the button leaves its listener in place.
     */
    override fun updateMasterPasswordButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (isVisible) {
                requireView().findViewById<MaterialButton>(ViewIds.unlock_with_master_password).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialButton>(ViewIds.unlock_with_master_password)
                    .setOnClickListener {
                        pinPresenter.onUnlockWithMasterPasswordClicked()
                    }
            } else {
                requireView().findViewById<MaterialButton>(ViewIds.unlock_with_master_password).visibility =
                    View.INVISIBLE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TermiusStorage.getInstance().keyValueStorage
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.pin_code_fragment_layout, container, false)
    }

    /**
     * The binding and listener steps must come before attachView, so that any callback the
     * presenter fires on attach finds the arrays already initialised.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindNumberButtons()
        bindDotImages()
        bindUnderlines()
        // setupKeyListeners loops over buttonArray, so it has to run after bindNumberButtons.
        setupKeyListeners()

        // Get the ViewModel
        pinPresenter = ViewModelProvider(requireActivity())[PinViewModel::class.java]

        // Attach this fragment to the ViewModel
        pinPresenter.attachView(this)
    }
}
