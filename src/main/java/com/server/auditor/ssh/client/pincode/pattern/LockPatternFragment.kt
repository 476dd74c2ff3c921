/*
 * Shows the lock-pattern screen as a passive view for a PinPresenter, which is the PinViewModel
 * scoped to the host activity. onViewCreated fetches that view model and attaches the fragment to
 * it. From then on the presenter drives the UI through the PatternView methods, and each one posts
 * its widget change with lifecycleScope.launchWhenStarted. User input flows the other way:
 * initViews routes the pattern widget's events and the button clicks to presenter methods. Because
 * the view model belongs to the activity, the presenter and its state outlive this fragment's
 * view.
 */
package com.server.auditor.ssh.client.pincode.pattern

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.PinPresenter
import com.server.auditor.ssh.client.pincode.PinViewModel
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import kotlinx.android.synthetic.main.lock_pattern_fragment_layout.*

class LockPatternFragment : Fragment(), PinPresenter.PatternView {

    // Assigned in onViewCreated. The pattern listener and click handlers read it, so they depend
    // on that having run first.
    private lateinit var pinPresenter: PinPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.lock_pattern_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel: PinViewModel =
            ViewModelProvider(requireActivity()).get(PinViewModel::class.java)
        // Scoping the provider to the activity returns the same view model instance across
        // fragment recreations. That instance is used directly as the presenter.
        pinPresenter = viewModel
        // Attached only after pinPresenter is assigned, because presenter callbacks such as
        // initViews install handlers that use it.
        pinPresenter.attachView(this)
    }

    override fun clearPattern() {
        // launchWhenStarted runs this only while the lifecycle is at least STARTED, so a call made
        // while stopped is applied on restart. Re-enabling undoes freezePatternView.
        lifecycleScope.launchWhenStarted {
            lock_pattern_view.clearPattern()
            lock_pattern_view.isEnabled = true
        }
    }

    override fun updateConfirmButtonTitle(textId: Int) {
        lifecycleScope.launchWhenStarted {
            continue_button.setText(textId)
        }
    }

    override fun updateConfirmButtonEnable(isEnable: Boolean) {
        lifecycleScope.launchWhenStarted {
            continue_button.isEnabled = isEnable
        }
    }

    override fun freezePatternView() {
        lifecycleScope.launchWhenStarted {
            lock_pattern_view.isEnabled = false
        }
    }

    override fun updateNegativeButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (isVisible) {
                cancel_button.visibility = View.VISIBLE
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so the rest of the layout
                // does not shift.
                cancel_button.visibility = View.INVISIBLE
            }
        }
    }

    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            // Whether pattern view has haptic feedback (vibration).
            val isPatternViewHapticFeedbackEnabled =
                runCatching {
                    // This is null when the fragment has no activity. getInt returns the default 0
                    // if the setting is absent, and runCatching turns any exception into null, so
                    // every failure path yields false.
                    activity?.contentResolver?.let {
                        Settings.System.getInt(
                            it,
                            Settings.System.HAPTIC_FEEDBACK_ENABLED,
                            0
                        ) != 0
                    }
                }.getOrNull() ?: false

            // Pattern cache.
            val pattern = lock_pattern_view.pattern
            // The current pattern and mode are read before the listener is replaced. They are then
            // reapplied below, so a pattern already in the widget stays displayed.
            val patternDisplayMode = lock_pattern_view.displayMode
            lock_pattern_view.isTactileFeedbackEnabled =
                isPatternViewHapticFeedbackEnabled
            lock_pattern_view.setOnPatternListener(object :
                LockPatternView.OnPatternListener {
                override fun onPatternStart() {
                    pinPresenter.onPatternStart()
                }

                override fun onPatternDetected(pattern: MutableList<LockPatternView.Cell>) {
                    pinPresenter.onPatternDetected(pattern)
                }

                override fun onPatternCleared() {
                    pinPresenter.onPatternCleared()
                }

                override fun onPatternCellAdded(pattern: MutableList<LockPatternView.Cell>) {
                    pinPresenter.onPatternCellAdded(pattern)
                }

            })
            // The pattern is restored only when both values are present, and an empty pattern list
            // still counts as present.
            if (pattern != null && patternDisplayMode != null) {
                lock_pattern_view.setPattern(patternDisplayMode, pattern)
            }

            continue_button.setOnClickListener {
                pinPresenter.onContinueButtonClick()
            }

            cancel_button.setOnClickListener {
                pinPresenter.onCancelButtonClick()
            }
        }
    }

    override fun showError(message: String) {
        lifecycleScope.launchWhenStarted {
            error_message.text = message
            error_message.visibility = View.VISIBLE
        }
    }

    override fun updateMasterPasswordButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (isVisible) {
                unlock_with_master_password.visibility = View.VISIBLE
                // The handler is installed only when the button is shown. An INVISIBLE view
                // receives no clicks, so hiding it needs no listener removal.
                unlock_with_master_password.setOnClickListener {
                    pinPresenter.onUnlockWithMasterPasswordClick()
                }
            } else {
                unlock_with_master_password.visibility = View.INVISIBLE
            }
        }
    }

    override fun hideError() {
        lifecycleScope.launchWhenStarted {
            // INVISIBLE keeps the message's space, so showing and hiding errors does not move the
            // pattern grid.
            error_message.visibility = View.INVISIBLE
        }
    }

    override fun updatePositiveButtonVisibility(isVisible: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (isVisible) {
                continue_button.visibility = View.VISIBLE
            } else {
                // Like the other visibility toggles, this uses INVISIBLE to keep the layout
                // stable.
                continue_button.visibility = View.INVISIBLE
            }
        }
    }

    override fun updateTextInfo(text: String) {
        lifecycleScope.launchWhenStarted {
            textview_info.text = text
        }
    }

    override fun updateDisplayMode(displayMode: LockPatternView.DisplayMode) {
        lifecycleScope.launchWhenStarted {
            // The display mode changes how the widget draws the current pattern without clearing
            // it.
            lock_pattern_view.displayMode = displayMode
        }
    }
}
