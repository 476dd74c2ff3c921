/*
 * The activity asks the downgrade view model to start once, then shows whichever page it requests
 * by swapping the fragment in its content area. Each page fragment reaches the same
 * activity-scoped view model and hands itself over once its view exists, so the view model can
 * fill it in through initView.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R

/** Hosts the downgrade of a team trial to a personal account: one page at a time. */
class DowngradeToPersonalActivity : AppCompatActivity(), DowngradeToPersonalContract.MainView {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each call starts a downgrade, so a recreated screen doesn't call it again.
        if (savedInstanceState == null) {
            ViewModelProvider(this).get(DowngradeToPersonalViewModel::class.java).onCreate(this)
        }
    }

    private fun show(page: Fragment) {
        // Each page replaces the previous one in the content root. commitAllowingStateLoss lets a
        // page change arrive after the state is saved without throwing, at the cost of that change
        // being lost on restore.
        supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitAllowingStateLoss()
    }

    override fun showProgress() = show(DowngradeProgressFragment())

    override fun showConnectionError() = show(DowngradeConnectionErrorFragment())

    override fun showUnknownError() = show(DowngradeUnknownErrorFragment())

    override fun onDowngradeFinished() {
        // Only a finished downgrade sets RESULT_OK; close finishes without calling setResult.
        setResult(RESULT_OK)
        finish()
    }

    override fun close() = finish()
}

/** A downgrade page: a title, a message, an optional retry and a close button. */
abstract class DowngradePageFragment : Fragment() {
    /**
     * Looked up on each access from the activity's store, so every page talks to the view model
     * the activity created.
     */
    protected val presenter: DowngradeToPersonalViewModel
        get() = ViewModelProvider(requireActivity()).get(DowngradeToPersonalViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.promo_step_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called from onViewCreated so that initView, reached through the presenter, can use
        // requireView.
        notifyPresenter()
    }

    protected abstract fun notifyPresenter()

    protected fun setUp(@StringRes title: Int, @StringRes message: Int, onClose: () -> Unit) {
        requireView().findViewById<TextView>(R.id.step_title).setText(title)
        requireView().findViewById<TextView>(R.id.step_message).setText(message)
        // The close button is made visible on every page, with that page's own close handler.
        requireView().findViewById<View>(R.id.step_close).apply {
            isVisible = true
            setOnClickListener { onClose() }
        }
    }

    /**
     * Only the two error pages call this, and their retry button goes to onRetryClicked.
     */
    protected fun setUpRetry() = requireView().findViewById<TextView>(R.id.step_action).apply {
        setText(R.string.create_team_try_again)
        isVisible = true
        setOnClickListener { presenter.onRetryClicked() }
    }
}

class DowngradeProgressFragment : DowngradePageFragment(), DowngradeToPersonalContract.ProgressView {
    override fun notifyPresenter() = presenter.notifyProgressView(this)

    override fun initView() {
        setUp(R.string.downgrade_progress_title, R.string.downgrade_progress_message) { presenter.onProgressClosed() }
        // The progress page alone shows the progress view, and its close goes to onProgressClosed
        // instead of onErrorClosed.
        requireView().findViewById<View>(R.id.step_progress).isVisible = true
    }
}

class DowngradeConnectionErrorFragment : DowngradePageFragment(), DowngradeToPersonalContract.ConnectionErrorView {
    override fun notifyPresenter() = presenter.notifyConnectionErrorView(this)

    override fun initView() {
        setUp(R.string.create_team_network_error_title, R.string.create_team_network_error_message) { presenter.onErrorClosed() }
        setUpRetry()
    }
}

class DowngradeUnknownErrorFragment : DowngradePageFragment(), DowngradeToPersonalContract.UnknownErrorView {
    override fun notifyPresenter() = presenter.notifyUnknownErrorView(this)

    override fun initView() {
        setUp(R.string.create_team_unexpected_error_title, R.string.downgrade_unknown_error_message) { presenter.onErrorClosed() }
        setUpRetry()
    }
}
