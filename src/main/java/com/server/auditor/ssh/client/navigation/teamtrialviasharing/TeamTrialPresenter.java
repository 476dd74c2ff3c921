package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.nulabinc.zxcvbn.Strength;

import java.util.List;

/**
 * One presenter drives several screens, and each screen sees only its own narrow view interface.
 * The offline and oops screens are attached through TeamTrialViaSharingViewModel, which has
 * methods this interface lacks.
 */
public interface TeamTrialPresenter {

    public interface AccountView {
        void onAccountClosed();

        void setAccountEnabled(boolean z);

        void showAccountError(String str);
    }

    public interface ActionView {
        void onAction();
    }

    public interface ConfirmView {
        void onConfirm();

        void onDismiss();
    }

    public interface CountdownView {
        void onCountdownCancel();

        void onCountdownClose();

        void onCountdownDone();

        void onCountdownEnd();

        void onCountdownPaused();

        void onCountdownReset();

        void onCountdownResumed();

        void onCountdownStart();

        void onCountdownTick();

        void onStartCountdown();

        void onStopCountdown();

        void showRemaining(long j);
    }

    /**
     * Same shape as OopsView, but a separate type, so the two screens can be attached and told
     * apart independently.
     */
    public interface OfflineErrorView {
        void bindButtons();
    }

    public interface OopsView {
        void bindButtons();
    }

    public interface PasswordStrengthView {
        void bindListeners();

        void hideHibpEvents();

        void hideHibpInfo();

        void hideHibpProgress();

        void hideSuggestion1();

        void hideSuggestion2();

        void hideWarning();

        void setContinueEnabled(boolean z);

        /**
         * Pushes text into the field. In the fragment shown, this echoes back through the
         * presenter's own setTeamName.
         */
        void setTeamName(String str);

        void showHibpEvents();

        void showHibpInfo();

        void showHibpProgress();

        /**
         * An empty string hides the warning. Any other text is shown.
         */
        void showOrHideWarning(String str);

        void showStrength(Strength strength);

        void showSuggestion1(String str);

        void showSuggestion2(String str);

        /**
         * Only the first two entries are displayed. An empty list hides both slots.
         */
        void showSuggestions(List<String> list);

        void showWarning(String str);
    }

    public interface SharingView {
        void onSharingClosed();

        void onSharingStarted();

        void showSharingError(String str, int i);

        void showSharingLink(String str);
    }

    public interface TeamListView {
        void onTeamListClosed();

        void onTeamListShown();

        void showTeamError(String str, int i);

        void showTeams(List<InviteMemberItem> list);
    }

    public interface TeamNameView {
        void onNameDone();

        void setNameEnabled(boolean z);

        void showNameError(String str);
    }

    void attachAccountView(AccountView accountView);

    void attachConfirmView(ConfirmView confirmView);

    void attachSharingView(SharingView sharingView);

    void attachTeamListView(TeamListView teamListView);

    void attachTeamNameView(TeamNameView teamNameView);

    /**
     * The only attach method for PasswordStrengthView. The fragment calls it from onViewCreated,
     * so it runs again each time the view is recreated.
     */
    void attachView(PasswordStrengthView passwordStrengthView);

    void loadTrialState();

    /**
     * Shared by the back button and by the close buttons of the offline and oops screens.
     */
    void onBackClicked();

    void onContinueClicked();

    void onExit();

    void onHibpEventsClicked();

    void onHibpInfoClicked();

    void onRetryClicked();

    void onSharingDone();

    void onTrialRestart();

    void setEmail(String str);

    void setInviteCode(String str);

    /**
     * Receives the full field text on every edit, never null. Clearing the field sends an empty
     * string.
     */
    void setLogin(String str);

    /**
     * Called with the full password on every keystroke, never null. An empty field sends an empty
     * string.
     */
    void setPassword(String str);

    void setTeamName(String str);
}
