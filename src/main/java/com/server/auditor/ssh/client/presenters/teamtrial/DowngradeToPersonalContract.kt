package com.server.auditor.ssh.client.presenters.teamtrial

/** Moving a team trial's shared data into the user's personal account, and ending the team. */
interface DowngradeToPersonalContract {
    fun onCreate(view: MainView)
    fun onProgressClosed()
    fun onErrorClosed()
    fun onRetryClicked()

    /** The downgrade's host: shows its progress or its error, and ends it. */
    interface MainView {
        fun close()
        fun showProgress()
        fun onDowngradeFinished()
        fun showConnectionError()
        fun showUnknownError()
    }

    /** The progress page. */
    interface ProgressView {
        fun initView()
    }

    /** The connection error page. */
    interface ConnectionErrorView {
        fun initView()
    }

    /** The unknown error page. */
    interface UnknownErrorView {
        fun initView()
    }
}
