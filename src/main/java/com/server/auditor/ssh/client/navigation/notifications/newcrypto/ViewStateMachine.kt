package com.server.auditor.ssh.client.navigation.notifications.newcrypto

/** The screen of the flow, kept across the host's re-creation; each change is shown on the host. */
class ViewStateMachine {
    enum class Screen { DEFAULT, WELCOME, CHECKING, STALE_OBJECTS, PASSWORD, RECOVERY, NEW_PASSWORD, MIGRATION_PENDING, HOME }

    private var view: ForgotPasswordPresenter.MainView? = null
    private var screen = Screen.DEFAULT

    fun hasView(view: ForgotPasswordPresenter.MainView) = this.view === view

    fun transitionTo(view: ForgotPasswordPresenter.MainView, event: NewCryptoEvent) = show(view, event.screen)

    fun navigateTo(view: ForgotPasswordPresenter.MainView, event: NewCryptoEvent) = show(view, event.screen)

    fun dispatchEvent(view: ForgotPasswordPresenter.MainView, event: NewCryptoEvent) = show(view, event.screen)

    fun restorePassword(view: ForgotPasswordPresenter.MainView) = show(view, Screen.PASSWORD)

    fun restoreDefault(view: ForgotPasswordPresenter.MainView) = show(view, Screen.DEFAULT)

    fun restoreSetup(view: ForgotPasswordPresenter.MainView) = show(view, Screen.WELCOME)

    fun restoreMigrationPending(view: ForgotPasswordPresenter.MainView) = show(view, Screen.MIGRATION_PENDING)

    // A screen already shown on this host is not shown again.
    private fun show(view: ForgotPasswordPresenter.MainView, screen: Screen) {
        if (this.view === view && this.screen == screen) return
        this.view = view
        this.screen = screen
        view.show(screen)
    }
}
