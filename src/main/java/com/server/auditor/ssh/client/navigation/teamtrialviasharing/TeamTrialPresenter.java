package com.server.auditor.ssh.client.navigation.teamtrialviasharing;

import com.nulabinc.zxcvbn.Strength;

import java.util.List;

/**
 * One presenter drives several screens, and each screen sees only its own narrow view interface.
 * The offline and oops screens are attached through TeamTrialViaSharingViewModel, which has
 * methods this interface lacks.
 */
public interface TeamTrialPresenter {

    public interface GroupNameView {
        void initView();

        void setContinueEnabled(boolean z);

        void setGroupName(String str);
    }

    public interface ActionView {
        void onAction();
    }

    public interface ConfirmView {
        void initView();

        void showTeamCreated();
    }

    public interface MainView {
        void closeFlow();

        void showWelcomeScreen();

        void showSignUpScreen();

        void showTeamNameScreen();

        void showGroupNameScreen();

        void showGroupInfoScreen();

        void showProgressScreen();

        void showSuccessScreen();

        void showNetworkErrorScreen();

        void showErrorScreen();

        void showSessionSaveError();

        void showSharedGroupScreen(long groupLocalId);
    }

    /**
     * Same shape as ErrorView, but a separate type, so the two screens can be attached and told
     * apart independently.
     */
    public interface NetworkErrorView {
        void initView();
    }

    public interface ErrorView {
        void initView();
    }

    public interface ProgressView {
        void initView();
    }

    public interface PasswordStrengthView {
        void initView();

        void hideHibpCheckButton();

        void hideHibpLeakedWarning();

        void hideHibpSafeMessage();

        void hideHibpProgress();

        void hideFirstSuggestion();

        void hideSecondSuggestion();

        void hidePasswordWarning();

        void setContinueEnabled(boolean z);

        /**
         * Pushes text into the field. In the fragment shown, this echoes back through the
         * presenter's own onTeamNameChanged.
         */
        void setTeamName(String str);

        void showHibpCheckButton();

        void showHibpInfo();

        void showHibpProgress();

        /**
         * An empty string hides the warning. Any other text is shown.
         */
        void setStrengthWarning(String str);

        void showPasswordStrength(Strength strength);

        void showFirstSuggestion(String str);

        void showSecondSuggestion(String str);

        /**
         * Only the first two entries are displayed. An empty list hides both slots.
         */
        void setStrengthSuggestions(List<String> list);

        void showPasswordWarning(String str);
    }

    public interface GroupInfoView {
        void initView();

        void refreshGroupName();

        void showGroupInfo(String str, int i);

        void setGroupName(String str);
    }

    public interface TeamListView {
        void initView();

        void clearMemberInput();

        void showGroupInfo(String str, int i);

        void showMembers(List<InviteMemberItem> list);
    }

    public interface TeamNameView {
        void initView();

        void setContinueEnabled(boolean z);

        void setTeamName(String str);
    }

    void attachGroupNameView(GroupNameView groupNameView);

    void attachConfirmView(ConfirmView confirmView);

    void attachGroupInfoView(GroupInfoView groupInfoView);

    void attachTeamListView(TeamListView teamListView);

    void attachTeamNameView(TeamNameView teamNameView);

    /**
     * The only attach method for PasswordStrengthView. The fragment calls it from onViewCreated,
     * so it runs again each time the view is recreated.
     */
    void attachPasswordStrengthView(PasswordStrengthView passwordStrengthView);

    void onSubmitClicked();

    /**
     * Shared by the back button and by the close buttons of the offline and oops screens.
     */
    void onBackClicked();

    void onContinueClicked();

    void onCloseClicked();

    void onHibpCheckClick();

    void onHibpInfoClicked();

    void onRetryClicked();

    void onGroupNameConfirmed();

    void onSkipClicked();

    void onAddAnotherMemberButtonClicked(String str);

    void onGroupNameChanged(String str);

    /**
     * Receives the full field text on every edit, never null. Clearing the field sends an empty
     * string.
     */
    void onAccountEmailChanged(String str);

    /**
     * Called with the full password on every keystroke, never null. An empty field sends an empty
     * string.
     */
    void onAccountPasswordEntered(String str);

    void onTeamNameChanged(String str);

    void refreshSignUpButton();

    void onSignUpFormUpdated();
}
