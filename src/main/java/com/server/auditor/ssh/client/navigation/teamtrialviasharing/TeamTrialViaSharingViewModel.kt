/*
 * Runs a multi-screen wizard that shares a host group and, when the user needs it, signs them up
 * for a trial and creates a team. A StateMachine built from TeamTrialState, TeamTrialEvent and
 * TeamTrialSideEffect picks the next screen. UI callbacks and interactor or network callbacks feed
 * events into it, and its onTransition handler shows screens, tracks analytics and starts the
 * request chain. attachMainView must run first, because it sets mainView and fires Start, and the
 * side effects call mainView. The chain goes from group sharing to registration, login and session
 * saving, or straight to team creation, and records the current step in pendingRequest so that
 * Retry can resume it.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.crystalnix.terminal.utils.logging.TerminalLogger
import com.nulabinc.zxcvbn.Strength
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.SAFactory
import com.server.auditor.ssh.client.app.ServiceLocator2
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.app.crypto.login.LoginKeyGenerator
import com.server.auditor.ssh.client.app.interactors.InviteMemberInteractor
import com.server.auditor.ssh.client.app.cryptomigration.PasswordCheckInteractor
import com.server.auditor.ssh.client.crypto.EncryptionUtil
import com.server.auditor.ssh.client.data.login.LoginApiRepository
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.domain.login.LoginInteractor
import com.server.auditor.ssh.client.domain.session.SessionManager
import com.server.auditor.ssh.client.precrypto.device.MobileDeviceFactory
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import com.server.auditor.ssh.client.synchronization.api.models.user.AccountResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel
import com.server.auditor.ssh.client.synchronization.api.models.user.CreateATeamResponse
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserPlanModel
import com.server.auditor.ssh.client.synchronization.api.models.user.UserTrial
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import com.server.auditor.ssh.client.utils.analytics.AnalyticsHelper
import com.server.auditor.ssh.client.utils.sharing.GroupSharingHelper
import com.server.auditor.ssh.client.utils.sharing.shareGroup
import com.tinder.StateMachine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Locale
import java.util.concurrent.Executors

/**
 * The ViewModel is the presenter for every wizard screen. It is also the listener for password
 * checks, login, session saving and member invites, so their results come back to this one object
 * and mostly become state-machine events.
 */
class TeamTrialViaSharingViewModel() : ViewModel(), TeamTrialPresenter,
    PasswordCheckInteractor.PasswordCheckListener, LoginInteractor.Callback,
    SessionManager.Callback, InviteMemberInteractor.Callback {
    /**
     * Set here by onPasswordStrengthChanged from the zxcvbn score. isFormValid reads it to decide
     * whether sign-up may continue.
     */
    var passwordScore = 0
    /**
     * Assigned in attachMainView before the first transition. The side effects in onTransition and
     * onSessionSaveFailed call it, so an event delivered before attachMainView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainView: TeamTrialPresenter.MainView
    /**
     * True when the flow began with an existing group. The Back handlers of SignUp and TeamName
     * use it to put pendingGroupId back into groupLocalId after onGroupNameConfirmed has cleared
     * it.
     */
    private var hostsMoveRequired = false
    /**
     * Kept after a successful registration so that a REQUEST_LOGIN retry can repeat the login.
     */
    private var userAuthModel: UserAuthModel? = null
    /**
     * Built in startTrialOrTeam and kept so that a REQUEST_REGISTRATION retry can resend the same
     * request.
     */
    private var userTrial: UserTrial? = null
    /**
     * Each screen view is set by its attach method. Calls go through ?., so updates sent before a
     * screen is attached are dropped.
     */
    private var groupNameView: TeamTrialPresenter.GroupNameView? = null
    private var groupInfoView: TeamTrialPresenter.GroupInfoView? = null
    private var strengthView: TeamTrialPresenter.PasswordStrengthView? = null
    private var teamNameView: TeamTrialPresenter.TeamNameView? = null
    private var finishView: TeamTrialPresenter.ConfirmView? = null
    private var teamListView: TeamTrialPresenter.TeamListView? = null
    /**
     * A single-thread dispatcher used for the registration request. It is internal, so other code
     * in the module can use it too. onCleared closes it, and no work may be sent to it after that.
     */
    internal val coroutineDispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Closing the executor-backed dispatcher shuts down its thread when the ViewModel is cleared.
     */
    override fun onCleared() {
        coroutineDispatcher.close()
    }

    /**
     * -1L means there is no existing group, so a new one named groupName is created.
     * attachMainView sets it, onGroupNameConfirmed clears it, and the success callback in
     * createOrMoveGroup records the id of the new group.
     */
    var groupLocalId = -1L
        private set
    /**
     * Holds a SharingMode name. The Welcome and Back handlers treat any value other than
     * GROUP_SHARING as a host-sharing flow.
     */
    private var flowType = TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name
    private val analyticsTracker = TeamTrialAnalyticsWizard()
    private var teamName = ""
    private var groupName = ""
    private var accountEmail = ""
    /**
     * Holds the raw password. startTrialOrTeam hashes it with SHA-256 for the trial request, while
     * login and session saving use the raw value.
     */
    private var accountPassword = ""

    // Group id remembered while the user enters a new group name, restored on going back
    private var pendingGroupId = -1L
    /**
     * Records which network step is in flight or last failed. NONE means StartRequests begins the
     * chain at group sharing. Any other value means a retry restarts that step itself.
     */
    private var pendingRequest = TeamTrialViaSharingFlowActivity.TeamFlowRequest.NONE
    /**
     * Cleared in onApiKeySaved, startTrialOrTeam and ResetAndShowWelcome. Nothing in this class
     * adds to it, so team creation here is passed an empty list.
     */
    private val teamMembers = ArrayList<InviteMemberItem>()
    /**
     * Strength and HIBP results come back to this object through PasswordCheckListener methods
     * such as onPasswordStrengthChanged and onHibpCheckFailed.
     */
    private val passwordCheckInteractor =
        PasswordCheckInteractor(this, ServiceLocator2.getBackgroundDispatcher())
    /**
     * After saveSession, the result returns to this object. onApiKeySaved continues the chain to
     * team creation, and onSessionSaveFailed shows an error.
     */
    private val sessionManager =
        SessionManager(TermiusStorage.getInstance().keyValueStorage, this)
    /**
     * Login results arrive on the LoginInteractor.Callback methods below. Success goes on to
     * continueLogin, and each failure becomes an Error or NetworkError event.
     */
    private val loginInteractor = LoginInteractor(
        LoginKeyGenerator(),
        LoginApiRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher(),
            ServiceLocator2.getGson()
        ),
        MobileDeviceFactory(MobileDeviceHelper(), TermiusStorage.getInstance().keyValueStorage),
        this
    )
    /**
     * Invite results come back through onMemberAdded, onMembersLoaded, onMembersUpdated and
     * onInviteFailed.
     */
    private val memberInviter = InviteMemberInteractor(
        InviteTeamMemberApiRepository(
            ServiceLocator2.getApiKeyHolder(),
            ServiceLocator2.getBackgroundDispatcher()
        ), this
    )

    /**
     * Handlers read flowType, groupLocalId and the stored login and team status at the moment the
     * event arrives. An event with no handler in the current state gives an invalid transition,
     * which onTransition ignores, for example Close while in Progress.
     */
    internal val stateMachine: StateMachine<TeamTrialState, TeamTrialEvent, TeamTrialSideEffect> =
        StateMachine.create<TeamTrialState, TeamTrialEvent, TeamTrialSideEffect> {
            initialState(TeamTrialState.Initial)
            state<TeamTrialState.Initial> {
                on<TeamTrialEvent.Start> {
                    // A user already in a team who opens the HOST_SHARING_HAS_TEAM mode skips
                    // Welcome. With no group they name a new one; otherwise they see the existing
                    // group, and its id is saved in pendingGroupId.
                    if (TermiusStorage.getInstance().isUserInTeam() && flowType == TeamTrialViaSharingFlowActivity.SharingMode.HOST_SHARING_HAS_TEAM.toString()) {
                        if (groupLocalId == -1L) {
                            hostsMoveRequired = false
                            transitionTo(TeamTrialState.NewGroupName, TeamTrialSideEffect.ShowNewGroupName)
                        } else {
                            hostsMoveRequired = true
                            pendingGroupId = groupLocalId
                            transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                        }
                    } else {
                        // Every other start goes through ResetAndShowWelcome, which clears the
                        // team name and members from any earlier run.
                        transitionTo(TeamTrialState.Welcome, TeamTrialSideEffect.ResetAndShowWelcome)
                    }
                }
            }
            state<TeamTrialState.Welcome> {
                on<TeamTrialEvent.Continue> {
                    // A user who is not logged in needs the sign-up form with email and password.
                    // A logged-in user only names the team.
                    val showTrial = !TermiusStorage.getInstance().isLoggedIn()
                    if (flowType == TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name) {
                        if (showTrial) {
                            transitionTo(TeamTrialState.SignUp, TeamTrialSideEffect.ShowSignUp)
                        } else {
                            transitionTo(TeamTrialState.TeamName, TeamTrialSideEffect.ShowTeamName)
                        }
                    } else {
                        // Host-sharing modes use the same group branching as Start: name a new
                        // group, or review the existing one and remember its id.
                        if (groupLocalId == -1L) {
                            hostsMoveRequired = false
                            transitionTo(TeamTrialState.NewGroupName, TeamTrialSideEffect.ShowNewGroupName)
                        } else {
                            hostsMoveRequired = true
                            pendingGroupId = groupLocalId
                            transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                        }
                    }
                }
                on<TeamTrialEvent.Close> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
                on<TeamTrialEvent.Back> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
            }
            state<TeamTrialState.SignUp> {
                // Submit from SignUp or TeamName moves to Progress. The StartRequests side effect
                // begins the chain only when no request is pending.
                on<TeamTrialEvent.Submit> {
                    transitionTo(TeamTrialState.Progress, TeamTrialSideEffect.StartRequests)
                }
                on<TeamTrialEvent.Back> {
                    // Group sharing returns to Welcome. Host sharing returns to whichever group
                    // screen the user came from.
                    if (flowType == TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name) {
                        transitionTo(TeamTrialState.Welcome, TeamTrialSideEffect.ShowWelcome)
                    } else {
                        // groupLocalId is -1 either because a new group was named or because
                        // onGroupNameConfirmed cleared an existing id. hostsMoveRequired tells the
                        // two apart, and in the second case the saved id is restored.
                        if (groupLocalId == -1L) {
                            if (hostsMoveRequired) {
                                groupLocalId = pendingGroupId
                                transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                            } else {
                                transitionTo(TeamTrialState.NewGroupName, TeamTrialSideEffect.ShowNewGroupName)
                            }
                        } else {
                            transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                        }
                    }
                }
            }
            state<TeamTrialState.TeamName> {
                on<TeamTrialEvent.Submit> {
                    transitionTo(TeamTrialState.Progress, TeamTrialSideEffect.StartRequests)
                }
                on<TeamTrialEvent.Back> {
                    if (flowType == TeamTrialViaSharingFlowActivity.SharingMode.GROUP_SHARING.name) {
                        transitionTo(TeamTrialState.Welcome, TeamTrialSideEffect.ShowWelcome)
                    } else {
                        if (groupLocalId == -1L) {
                            // As Back from sign-up: a chosen existing group is restored.
                            if (hostsMoveRequired) {
                                groupLocalId = pendingGroupId
                                transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                            } else {
                                transitionTo(TeamTrialState.NewGroupName, TeamTrialSideEffect.ShowNewGroupName)
                            }
                        } else {
                            transitionTo(TeamTrialState.GroupInfo, TeamTrialSideEffect.ShowGroupInfo)
                        }
                    }
                }
            }
            // Retry re-enters Progress. Close and Back clear pendingRequest, so a later Submit
            // starts the chain again from group sharing.
            state<TeamTrialState.NetworkError> {
                on<TeamTrialEvent.Retry> {
                    transitionTo(TeamTrialState.Progress, TeamTrialSideEffect.StartRequests)
                }
                on<TeamTrialEvent.Close> {
                    resetPendingRequest()
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
                on<TeamTrialEvent.Back> {
                    resetPendingRequest()
                    // Back returns to the form that fits the current login state. If registration
                    // and login already succeeded, the user lands on TeamName and not SignUp.
                    if (!TermiusStorage.getInstance().isLoggedIn()) {
                        transitionTo(TeamTrialState.SignUp, TeamTrialSideEffect.ShowSignUp)
                    } else {
                        transitionTo(TeamTrialState.TeamName, TeamTrialSideEffect.ShowTeamName)
                    }
                }
            }
            // Handled the same way as NetworkError; only the screen shown and the analytics event
            // differ.
            state<TeamTrialState.Error> {
                on<TeamTrialEvent.Retry> {
                    transitionTo(TeamTrialState.Progress, TeamTrialSideEffect.StartRequests)
                }
                on<TeamTrialEvent.Close> {
                    resetPendingRequest()
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
                on<TeamTrialEvent.Back> {
                    resetPendingRequest()
                    if (!TermiusStorage.getInstance().isLoggedIn()) {
                        transitionTo(TeamTrialState.SignUp, TeamTrialSideEffect.ShowSignUp)
                    } else {
                        transitionTo(TeamTrialState.TeamName, TeamTrialSideEffect.ShowTeamName)
                    }
                }
            }
            state<TeamTrialState.NewGroupName> {
                // A team member can share at once through SharedGroup. Anyone else must sign up or
                // name a team first. Neither group screen handles Back, so Back there causes no
                // transition.
                on<TeamTrialEvent.GroupNameConfirmed> {
                    if (TermiusStorage.getInstance().isUserInTeam()) {
                        transitionTo(TeamTrialState.SharedGroup, TeamTrialSideEffect.ShareGroup)
                    } else if (!TermiusStorage.getInstance().isLoggedIn()) {
                        transitionTo(TeamTrialState.SignUp, TeamTrialSideEffect.ShowSignUp)
                    } else {
                        transitionTo(TeamTrialState.TeamName, TeamTrialSideEffect.ShowTeamName)
                    }
                }
                on<TeamTrialEvent.Close> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
            }
            state<TeamTrialState.GroupInfo> {
                on<TeamTrialEvent.GroupNameConfirmed> {
                    if (TermiusStorage.getInstance().isUserInTeam()) {
                        transitionTo(TeamTrialState.SharedGroup, TeamTrialSideEffect.ShareGroup)
                    } else if (!TermiusStorage.getInstance().isLoggedIn()) {
                        transitionTo(TeamTrialState.SignUp, TeamTrialSideEffect.ShowSignUp)
                    } else {
                        transitionTo(TeamTrialState.TeamName, TeamTrialSideEffect.ShowTeamName)
                    }
                }
                on<TeamTrialEvent.Close> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
            }
            state<TeamTrialState.Progress> {
                // moveHostsToGroup runs before the success screen and reloads the group from
                // groupLocalId, so groupLocalId must point at a saved group by this point.
                on<TeamTrialEvent.Success> {
                    moveHostsToGroup()
                    transitionTo(TeamTrialState.Success, TeamTrialSideEffect.ShowSuccess)
                }
                on<TeamTrialEvent.Error> {
                    transitionTo(TeamTrialState.Error, TeamTrialSideEffect.ShowError)
                }
                on<TeamTrialEvent.NetworkError> {
                    transitionTo(TeamTrialState.NetworkError, TeamTrialSideEffect.ShowNetworkError)
                }
            }
            // Success and SharedGroup accept only Close. Closed has no handlers, so every later
            // event is ignored.
            state<TeamTrialState.Success> {
                on<TeamTrialEvent.Close> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
            }
            state<TeamTrialState.SharedGroup> {
                on<TeamTrialEvent.Close> {
                    transitionTo(TeamTrialState.Closed, TeamTrialSideEffect.CloseFlow)
                }
            }
            state<TeamTrialState.Closed> {
            }
            // Runs after each transition attempt. Only valid transitions act, and they are
            // dispatched on their side effect.
            onTransition {
                if (it is StateMachine.Transition.Valid) {
                    when (it.sideEffect) {
                        TeamTrialSideEffect.CloseFlow -> mainView.closeFlow()
                        TeamTrialSideEffect.ShowWelcome -> mainView.showWelcomeScreen()
                        TeamTrialSideEffect.ResetAndShowWelcome -> {
                            // The team name is reset to the string resource named empty, and the
                            // member list is cleared before Welcome is shown.
                            teamName = TermiusApplication.getTermiusAppContext().getString(R.string.empty)
                            teamMembers.clear()
                            mainView.showWelcomeScreen()
                            analyticsTracker.trackWizardOpened()
                        }

                        TeamTrialSideEffect.ShowSignUp -> {
                            mainView.showSignUpScreen()
                            analyticsTracker.trackCreateTeamOpened()
                        }

                        TeamTrialSideEffect.ShowTeamName -> {
                            mainView.showTeamNameScreen()
                            analyticsTracker.trackCreateTeamOpened()
                        }

                        TeamTrialSideEffect.ShowNewGroupName -> mainView.showGroupNameScreen()
                        TeamTrialSideEffect.ShowGroupInfo -> {
                            mainView.showGroupInfoScreen()
                            analyticsTracker.trackGroupPickerOpened()
                        }

                        TeamTrialSideEffect.StartRequests -> {
                            // A retry first fires Retry, which lands here with pendingRequest
                            // already set, and then restarts its step itself. This check keeps
                            // group sharing from starting a second time.
                            if (pendingRequest == TeamTrialViaSharingFlowActivity.TeamFlowRequest.NONE) {
                                createOrMoveGroup()
                            }
                            mainView.showProgressScreen()
                        }

                        TeamTrialSideEffect.ShowSuccess -> {
                            mainView.showSuccessScreen()
                            analyticsTracker.trackInviteMembersOpened()
                        }

                        TeamTrialSideEffect.ShareGroup -> {
                            // For a team member, createOrMoveGroup shares the group. Its success
                            // callback skips startTrialOrTeam, because no trial or team is needed.
                            if (TermiusStorage.getInstance().isUserInTeam()) {
                                createOrMoveGroup()
                            }
                            mainView.showSharedGroupScreen(groupLocalId)
                        }

                        TeamTrialSideEffect.ShowNetworkError -> {
                            mainView.showNetworkErrorScreen()
                            AnalyticsHelper.getInstance().trackTeamTrialNetworkError()
                        }

                        TeamTrialSideEffect.ShowError -> {
                            mainView.showErrorScreen()
                            AnalyticsHelper.getInstance().trackTeamTrialError()
                        }

                        else -> Unit
                    }
                }
            }
        }

    /**
     * Returns the chain to its starting point, so the next StartRequests shares the group again.
     */
    private fun resetPendingRequest() {
        pendingRequest =
            TeamTrialViaSharingFlowActivity.TeamFlowRequest.NONE
    }

    /**
     * Key-value storage entries are written or removed at once. The owner flag goes into the
     * SharedPreferences editor and is saved only when the caller applies it. A response with no
     * team removes all four team entries and the flag, and clears the analytics team id.
     */
    private fun saveTeamInfo(editor: SharedPreferences.Editor, response: CreateATeamResponse) {
        val team = response.team
        if (team != null) {
            val teamName = team.name
            val teamOwner = team.owner
            TermiusStorage.getInstance().keyValueStorage.apply {
                putBytes(
                    "7465616D5F696E666F5F6E616D65",
                    teamName.toByteArray()
                )
                putBytes(
                    "7465616D5F696E666F5F6F776E6572",
                    teamOwner.toByteArray()
                )
            }
            editor.putBoolean("key_is_team_owner", team.isOwner)
            AnalyticsHelper.getInstance().setTeamId(team.id)
        } else {
            TermiusStorage.getInstance().keyValueStorage.apply {
                remove("7465616D5F696E666F5F6E616D65")
                remove("7465616D5F696E666F5F6F776E6572")
                remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                remove("7465616D5F6F776E65725F7075626C69635F6B6579")
            }
            editor.remove("key_is_team_owner")
            AnalyticsHelper.getInstance().clearTeamId()
        }
    }

    /**
     * The plan type is set directly on storage. The period start and end are written together, or
     * both removed when currentPeriod is null.
     */
    private fun saveAccountInfo(editor: SharedPreferences.Editor, response: AccountResponse) {
        TermiusStorage.getInstance().setPlanType(response.planType)
        editor.putString("key_account_now", response.now)
        editor.putString("key_account_user_type", response.userType)
        val currentPeriod = response.currentPeriod
        if (currentPeriod != null) {
            editor.putString("key_user_account_period_from", currentPeriod.from)
            editor.putString("key_user_account_period_until", currentPeriod.until)
        } else {
            editor.remove("key_user_account_period_from")
            editor.remove("key_user_account_period_until")
        }
    }

    /**
     * A null feature set removes the promo flag. A non-null set with a null flag leaves the stored
     * value as it was. The expired screen type is written or removed depending on whether it is
     * null.
     */
    private fun saveAuthorizedFeatures(editor: SharedPreferences.Editor, response: AccountResponse) {
        with(response.authorizedFeatures) {
            if (this != null) {
                val showCreateTeamPromotions = this.showCreateTeamPromotions
                if (showCreateTeamPromotions != null) editor.putBoolean(
                    "authorized_feature_show_create_team_promo",
                    showCreateTeamPromotions
                )
            } else {
                editor.remove("authorized_feature_show_create_team_promo")
            }
        }
        val expiredScreenType = response.expiredScreenType
        if (expiredScreenType != null) {
            editor.putString("expired_screen_type", expiredScreenType)
        } else {
            editor.remove("expired_screen_type")
        }
    }

    /**
     * Clears the login-required flag and identifies the user for analytics, with a null plan when
     * the account is missing. Email and password are copied into locals before the launch, so the
     * session saves the values present at call time. With no apiKey, no session save starts and
     * onApiKeySaved is not reached from here.
     */
    private fun continueLogin(authResponseModel: AuthResponseModel) {
        TermiusApplication.setLoginRequired(false)
        val account = authResponseModel.bulkAccountResponse.account
        val userPlan = account?.let { UserPlanModel(it.planType, it.userId) }
        AnalyticsHelper.getInstance().identifyUser(accountEmail, userPlan)
        val apiKey = authResponseModel.apiKey
        val email = accountEmail
        val password = accountPassword
        if (apiKey != null) {
            viewModelScope.launch {
                sessionManager.saveSession(apiKey, email, password)
            }
        }
    }

    /**
     * With -1, a new group is built from groupName. Otherwise the existing group is loaded by its
     * local id. In both cases team members get a shared group. For users outside a team, the
     * success callback calls startTrialOrTeam to continue the chain.
     */
    private fun createOrMoveGroup() {
        var group: GroupDBModel

        if (groupLocalId == -1L) {
            val repository = GroupSharingHelper(
                TermiusApplication.getTermiusAppContext(), null, SAFactory.getInstance().syncServiceHelper
            )
            group = GroupDBModel(groupName, null, null, null)
            if (TermiusStorage.getInstance().isUserInTeam()) {
                group.isShared = true
            }

            shareGroup(
                repository,
                group,
                {
                    // Recording the new id lets moveHostsToGroup, attachGroupInfoView and
                    // attachTeamListView load this group later.
                    groupLocalId = group.idInDatabase
                    if (!TermiusStorage.getInstance().isUserInTeam()) startTrialOrTeam()
                },
                { hostsToMove ->
                    moveHostsToGroupStatic(hostsToMove, group)
                },
                {}
            )
        } else {
            val repository = GroupSharingHelper(
                TermiusApplication.getTermiusAppContext(), null, SAFactory.getInstance().syncServiceHelper
            )
            group = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupLocalId)

            if (TermiusStorage.getInstance().isUserInTeam()) {
                group.isShared = true
            }

            shareGroup(
                repository,
                group,
                {
                    if (!TermiusStorage.getInstance().isUserInTeam()) startTrialOrTeam()
                },
                { hostsToMove ->
                    moveHostsToGroupStatic(hostsToMove, group)
                },
                {}
            )
        }
    }

    /**
     * Adds the non-deleted hosts of this group to the totals of all nested subgroups. For example,
     * 2 hosts plus one subgroup holding 3 hosts and no subgroups gives 2 + 3 = 5.
     */
    private fun countGroupItems(group: GroupDBModel): Int {
        var total =
            SAFactory.getInstance().hostDBAdapter.getItemsCountWhichNotDeleted(group.idInDatabase)
        val groups = SAFactory.getInstance().groupDBAdapter.getItemsListByGroupId(group.idInDatabase)

        groups.forEach {
            total += countGroupItems(it)
        }
        return total
    }

    /**
     * passwordScore holds the zxcvbn password score, which ranges from 0 to 4. The form therefore
     * needs a score of 3 or 4 as well as non-blank team name, email and password.
     */
    private fun isFormValid(): Boolean {
        // isNotBlank also rejects whitespace-only text, so a team name of three spaces fails. A
        // passwordScore of 2 fails whatever the other fields hold.
        val isTeamNameValid = teamName.isNotEmpty() && teamName.isNotBlank()
        val isEmailValid = accountEmail.isNotEmpty() && accountEmail.isNotBlank()
        val isPasswordValid = accountPassword.isNotEmpty() && accountPassword.isNotBlank()
        val isPasswordScoreValid = passwordScore >= 3

        return isEmailValid && isTeamNameValid && isPasswordValid && isPasswordScoreValid
    }

    /**
     * Gates the continue button on the new-group screen. A name of spaces only counts as invalid.
     */
    private fun isGroupNameValid(): Boolean {
        val isValid = groupName.isNotEmpty() && groupName.isNotBlank()

        return isValid
    }

    /**
     * Used only for the team-name screen, which does not need email or password.
     */
    private fun isTeamNameValid(): Boolean {
        val isValid = teamName.isNotEmpty() && teamName.isNotBlank()

        return isValid
    }

    /**
     * Each listed host gets this group's local id and is written through hostApiAdapter. The group
     * is then shared again through moveHostsToGroup, whose move callback calls back into this
     * method.
     */
    private fun moveHostsToGroupStatic(
        hostsToMove: Array<Long>,
        group: GroupDBModel
    ) {
        hostsToMove.forEach {
            val host = SAFactory.getInstance().hostDBAdapter.getItemByLocalId(it)
            host.groupId = group.idInDatabase
            SAFactory.getInstance().hostApiAdapter.putItem(host)
        }

        moveHostsToGroup()
    }

    /**
     * Reloads the group by groupLocalId and marks it shared whatever the team status. The success
     * and failure callbacks are empty, so only the host-move callback does any work.
     */
    private fun moveHostsToGroup() {
        val repository = GroupSharingHelper(
            TermiusApplication.getTermiusAppContext(), null, SAFactory.getInstance().syncServiceHelper
        )
        val group = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupLocalId)
        group.isShared = true
        shareGroup(
            repository, group, {},
            { hostsToMove ->
                moveHostsToGroupStatic(hostsToMove, group)
            },
            {}
        )
    }

    /**
     * Must be the first call. Start is handled only in Initial, so a second call just updates the
     * launch fields without restarting the flow.
     */
    fun attachMainView(
        view: TeamTrialPresenter.MainView,
        groupId: Long,
        type: String,
        nameOfGroup: String
    ) {
        mainView = view
        groupLocalId = groupId
        flowType = type
        groupName = nameOfGroup
        stateMachine.transition(TeamTrialEvent.Start)
    }

    /**
     * The response is checked on the single-thread dispatcher. On success, the credentials are
     * kept for retry and login begins; a rejected response gives Error on the main thread. Any
     * thrown exception, including a failed connection, gives NetworkError.
     */
    private fun performCreateAccountRequest(userTrial: UserTrial) {
        pendingRequest =
            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_REGISTRATION
        viewModelScope.launch {
            try {
                withContext(coroutineDispatcher) {
                    val syncRestInterface: SyncRestInterface =
                        RetrofitHelper.getRegularSyncRestInterface()
                    val response = syncRestInterface.postTrialUser(userTrial)

                    if (response.isSuccessful) {
                        userAuthModel =
                            UserAuthModel(
                                userTrial.username,
                                userTrial.password1
                            )
                        // performLoginAfterAccountCreation launches its own coroutine in
                        // viewModelScope, so this block does not wait for the login to finish.
                        userAuthModel?.let { performLoginAfterAccountCreation(it) }
                    } else {
                        withContext(Dispatchers.Main) { stateMachine.transition(TeamTrialEvent.Error) }
                    }
                }

            } catch (ex: Throwable) {
                stateMachine.transition(TeamTrialEvent.NetworkError)
                Timber.e(ex)
            }
        }
    }

    /**
     * Marks the step for retry before launching. performCreateTeamCoroutine receives this
     * ViewModel and does the actual request.
     */
    private fun performTeamCreation(teamName: String, members: List<InviteMemberItem>) {
        pendingRequest =
            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_TEAM_CREATION
        viewModelScope.launch { performCreateTeamCoroutine(this@TeamTrialViaSharingViewModel, teamName, members) }
    }

    /**
     * Logs in with the raw accountPassword, not the hashed password1 stored in authUserModel, and
     * passes null as the third credential. The result arrives on the LoginInteractor.Callback
     * methods.
     */
    private fun performLoginAfterAccountCreation(authUserModel: UserAuthModel) {
        pendingRequest =
            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_LOGIN
        viewModelScope.launch {
            val username: String = authUserModel.email
            val authCredentials = LoginInteractor.Credentials(username, accountPassword, null)

            loginInteractor.login(authCredentials)
        }
    }

    /**
     * Clears the email input before refreshing the list, so the next member can be typed straight
     * away.
     */
    override fun onMemberAdded(members: List<InviteMemberItem>) {
        teamListView?.let {
            it.clearMemberInput()
            it.showMembers(members)
        }
    }

    override fun onMembersLoaded(members: List<InviteMemberItem>) {
        teamListView?.showMembers(members)
    }

    /**
     * Maps to Error. Outside Progress, the state machine has no handler for this event, so the
     * event is ignored.
     */
    override fun onInviteFailed(email: String) {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    override fun onMembersUpdated(members: List<InviteMemberItem>) {
        teamListView?.showMembers(members)
    }

    override fun onInvalidCredentials() {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    /**
     * The state machine has no two-factor step, so this case is treated as a plain Error.
     */
    override fun onTwoFactorAuthRequired(credentials: LoginInteractor.Credentials) {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    /**
     * Only Progress handles NetworkError, so this event moves the flow only while a request is
     * running.
     */
    override fun onNetworkError(errorMessage: String) {
        stateMachine.transition(TeamTrialEvent.NetworkError)
    }

    /**
     * Login success does not change state by itself. The chain continues only after the session is
     * saved and onApiKeySaved runs.
     */
    override fun onLoginSuccess(authResponse: AuthResponseModel) {
        continueLogin(authResponse)
    }

    override fun onLoginError(errorMessage: String) {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    override fun onLoginFailed() {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    override fun onServerError(message: String) {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    override fun onUnexpectedError(errorMessage: String) {
        stateMachine.transition(TeamTrialEvent.Error)
        TerminalLogger.log(errorMessage)
    }

    override fun onSubmitClicked() {
        stateMachine.transition(TeamTrialEvent.Submit)
    }

    /**
     * Swaps the check button for a progress indicator before starting the HIBP check. The outcome
     * comes back through the HIBP callbacks.
     */
    override fun onHibpCheckClick() {
        strengthView?.hideHibpCheckButton()
        strengthView?.showHibpProgress()
        viewModelScope.launch {
            passwordCheckInteractor.checkHibp(accountPassword)
        }
    }

    /**
     * The last link of the sign-up chain is registration, then login, then session save, then this
     * method. It activates the device and then creates the team with an empty member list.
     */
    override fun onApiKeySaved() {
        val configurationService = SAFactory.getInstance().syncServiceHelper
        configurationService.activateDevice()
        teamMembers.clear()
        performTeamCreation(teamName, teamMembers)
    }

    override fun onBackClicked() {
        stateMachine.transition(TeamTrialEvent.Back)
    }

    override fun onContinueClicked() {
        stateMachine.transition(TeamTrialEvent.Continue)
    }

    override fun onTooManyRequests(message: Int?) {
        stateMachine.transition(TeamTrialEvent.Error)
    }

    /**
     * Shows an error but does not change state, so the flow stays on the progress screen.
     */
    override fun onSessionSaveFailed() {
        mainView.showSessionSaveError()
    }

    /**
     * Blank emails are ignored. The role sent with each invite is the localized member role
     * string.
     */
    override fun onAddAnotherMemberButtonClicked(email: String) {
        viewModelScope.launch {
            if (email.isNotEmpty() && email.isNotBlank()) {
                val roleText =
                    TermiusApplication.getTermiusAppContext()
                        .getString(R.string.team_trial_via_sharing_role_member)
                memberInviter.inviteMember(email, teamName, roleText)
            }
        }
    }

    /**
     * The password is stored before the check starts, because isFormValid reads accountPassword.
     * The empty list passes no extra user inputs to the strength check.
     */
    override fun onAccountPasswordEntered(password: String) {
        accountPassword = password
        viewModelScope.launch {
            passwordCheckInteractor.checkPassword(accountPassword, listOf())
        }
    }

    /**
     * Both screens are updated, because the sign-up form also requires a team name.
     */
    override fun onTeamNameChanged(name: String) {
        teamName = name
        teamNameView?.setContinueEnabled(isTeamNameValid())
        strengthView?.setContinueEnabled(isFormValid())
    }

    override fun onPasswordWarningChanged(warning: String) {
        if (warning.isNotEmpty()) {
            strengthView?.showPasswordWarning(warning)
        } else {
            strengthView?.hidePasswordWarning()
        }
    }

    override fun onAccountEmailChanged(login: String) {
        accountEmail = login
        strengthView?.setContinueEnabled(isFormValid())
    }

    /**
     * A non-blank typed name means a new group will be created, so the existing id is cleared. It
     * stays in pendingGroupId for Back. A blank name keeps the existing group.
     */
    override fun onGroupNameConfirmed() {
        if (groupName.isNotEmpty() && groupName.isNotBlank()) {
            groupLocalId = -1L
        }
        stateMachine.transition(TeamTrialEvent.GroupNameConfirmed)
    }

    override fun onGroupNameChanged(name: String) {
        groupName = name
        // The info screen may show the typed name, so it is refreshed along with the continue
        // button.
        groupInfoView?.refreshGroupName()
        groupNameView?.setContinueEnabled(isGroupNameValid())
    }

    override fun onSkipClicked() {
        stateMachine.transition(TeamTrialEvent.Skip)
    }

    override fun refreshSignUpButton() {
        strengthView?.setContinueEnabled(isFormValid())
    }

    override fun attachPasswordStrengthView(view: TeamTrialPresenter.PasswordStrengthView) {
        strengthView = view
        view.initView()
        view.setTeamName(teamName)
    }

    /**
     * Loads the group by groupLocalId. Start and Continue route here only when that id is not -1.
     * If groupName equals the group's title, the input is reset to the empty resource. For
     * example, launching with group "Prod" and name "Prod" leaves the input unset, and confirming
     * keeps the existing group.
     */
    override fun attachGroupInfoView(view: TeamTrialPresenter.GroupInfoView) {
        groupInfoView = view
        view.initView()
        val group = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupLocalId)
        var count = countGroupItems(group)
        val title: String = group.title
        view.showGroupInfo(title, count)

        if (groupName == group.title) {
            val text = TermiusApplication.getTermiusAppContext().getString(R.string.empty)
            groupName = text
        }
        view.setGroupName(groupName)
    }

    /**
     * Shows the shared group's title and item count. When no group is saved yet, it shows the
     * empty resource and 0.
     */
    override fun attachTeamListView(view: TeamTrialPresenter.TeamListView) {
        teamListView = view
        view.initView()

        if (groupLocalId != -1L) {
            val group = SAFactory.getInstance().groupDBAdapter.getItemByLocalId(groupLocalId)
            val count = countGroupItems(group)
            view.showGroupInfo(group.title, count)
        } else {
            val text = TermiusApplication.getTermiusAppContext().getString(R.string.empty)
            view.showGroupInfo(text, 0)
        }
    }

    override fun onCloseClicked() {
        stateMachine.transition(TeamTrialEvent.Close)
    }

    override fun attachTeamNameView(view: TeamTrialPresenter.TeamNameView) {
        teamNameView = view
        view.initView()
        view.setTeamName(teamName)
    }

    override fun onHowDoWeKnowHidden() {
        strengthView?.hideHibpLeakedWarning()
    }

    override fun attachGroupNameView(view: TeamTrialPresenter.GroupNameView) {
        groupNameView = view
        view.initView()
        view.setGroupName(groupName)
    }

    override fun onSignUpFormUpdated() {
        strengthView?.setContinueEnabled(isFormValid())
    }

    override fun attachConfirmView(view: TeamTrialPresenter.ConfirmView) {
        finishView = view
        view.initView()
    }

    fun attachActionView(view: TeamTrialPresenter.ActionView) {
        view.onAction()
    }

    fun attachProgressView(view: TeamTrialPresenter.ProgressView) {
        view.initView()
    }

    fun attachErrorView(view: TeamTrialPresenter.ErrorView) {
        view.initView()
    }

    fun attachNetworkErrorView(view: TeamTrialPresenter.NetworkErrorView) {
        view.initView()
    }

    /**
     * Delegates to retryPendingRequest, which does nothing when pendingRequest is NONE.
     */
    override fun onRetryClicked() {
        retryPendingRequest()
    }

    override fun onHibpCheckingHidden() {
        strengthView?.hideHibpProgress()
    }

    override fun onHibpButtonHidden() {
        strengthView?.hideHibpCheckButton()
    }

    override fun onHibpSuggestionShown() {
        strengthView?.showHibpCheckButton()
    }

    /**
     * At most two suggestions are shown. For ["a", "b", "c"], "a" and "b" are shown and "c" is
     * dropped; a single suggestion hides the second slot.
     */
    override fun onSuggestionsChanged(suggest: List<String>) {
        if (suggest.isEmpty()) {
            strengthView?.hideFirstSuggestion()
            strengthView?.hideSecondSuggestion()
        } else {
            strengthView?.showFirstSuggestion(suggest[0])
            if (suggest.size > 1) {
                strengthView?.showSecondSuggestion(suggest[1])
            } else {
                strengthView?.hideSecondSuggestion()
            }
        }
    }

    override fun onHowDoWeKnowShown() {
        strengthView?.showHibpInfo()
    }

    override fun onHibpInfoClicked() {
        strengthView?.showPasswordWarning(TermiusApplication.getTermiusAppContext().getString(R.string.hibp_how_do_we_know_answer))
    }

    /**
     * A failed HIBP check replaces every hint with one generic warning and hides the check button.
     */
    override fun onHibpCheckFailed() {
        strengthView?.showPasswordWarning(TermiusApplication.getTermiusAppContext().getString(R.string.hibp_checking_something_went_wrong))
        strengthView?.hideFirstSuggestion()
        strengthView?.hideSecondSuggestion()
        strengthView?.hideHibpLeakedWarning()
        strengthView?.hideHibpCheckButton()
    }

    /**
     * The score is stored in passwordScore and decides sign-up validity. At 3 or above all hints are
     * hidden. A weaker, non-empty password gets the zxcvbn warning and suggestions in English. An
     * empty password clears everything.
     */
    override fun onPasswordStrengthChanged(score: Strength) {
        passwordScore = score.score
        strengthView?.setContinueEnabled(isFormValid())
        strengthView?.showPasswordStrength(score)
        strengthView?.hideHibpLeakedWarning()
        strengthView?.hideHibpSafeMessage()
        if (passwordScore >= 3) {
            strengthView?.hidePasswordWarning()
            strengthView?.hideFirstSuggestion()
            strengthView?.hideSecondSuggestion()
            strengthView?.hideHibpSafeMessage()
            strengthView?.hideHibpProgress()
        } else if (score.password.isNotEmpty()) {
            strengthView?.hideHibpCheckButton()
            strengthView?.hideHibpLeakedWarning()
            strengthView?.hideHibpProgress()
            strengthView?.setStrengthWarning(score.feedback.getWarning(Locale.ENGLISH))
            strengthView?.setStrengthSuggestions(score.feedback.getSuggestions(Locale.ENGLISH))
        } else {
            strengthView?.hidePasswordWarning()
            strengthView?.hideFirstSuggestion()
            strengthView?.hideSecondSuggestion()
            strengthView?.hideHibpCheckButton()
            strengthView?.hideHibpLeakedWarning()
            strengthView?.hideHibpProgress()
        }
    }

    override fun onHibpCheckingStarted() {
        strengthView?.showHibpProgress()
    }

    /**
     * Retry moves the machine into Progress while pendingRequest is still set, so StartRequests
     * only shows progress, and the step is then repeated. A registration retry reuses the stored
     * userTrial, and a team-creation retry uses the current teamName.
     */
    private fun retryPendingRequest() {
        when (pendingRequest) {
            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_LOGIN -> {
                stateMachine.transition(TeamTrialEvent.Retry)
                userAuthModel?.let { performLoginAfterAccountCreation(it) }
            }

            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_REGISTRATION -> {
                stateMachine.transition(TeamTrialEvent.Retry)
                userTrial?.let { performCreateAccountRequest(it) }
            }

            TeamTrialViaSharingFlowActivity.TeamFlowRequest.REQUEST_TEAM_CREATION -> {
                stateMachine.transition(TeamTrialEvent.Retry)
                performTeamCreation(teamName, teamMembers)
            }

            else -> Unit
        }
    }

    /**
     * A logged-in user goes straight to team creation. Otherwise a UserTrial is built with the
     * SHA-256 hash of the password in both password fields, and the registration chain begins.
     */
    private fun startTrialOrTeam() {
        if (TermiusStorage.getInstance().isLoggedIn()) {
            teamMembers.clear()
            performTeamCreation(teamName, teamMembers)
        } else {
            val password = EncryptionUtil.getSHA256(accountPassword)
            userTrial = UserTrial(
                accountEmail,
                password,
                password,
                false
            )
            userTrial?.let { performCreateAccountRequest(it) }
        }
    }

    /**
     * Account, feature and team data go into one editor that is applied once. With a null account
     * nothing is saved, but Success still fires. The switch to Main makes the view update and the
     * Success side effects run on the main thread.
     */
    suspend fun createTeamRequestSuccessHandle(
        createTeamResponse: CreateATeamResponse
    ) {
        val storage = TermiusStorage.getInstance()
        val editor = storage.getPreferences().edit()

        createTeamResponse.account?.let {
            saveAccountInfo(editor, it)
            saveAuthorizedFeatures(editor, it)
            saveTeamInfo(editor, createTeamResponse)
            TermiusStorage.getInstance().setProMode(it.proMode)
        }

        editor.apply()

        withContext(Dispatchers.Main) {
            finishView?.showTeamCreated()
            stateMachine.transition(TeamTrialEvent.Success)
        }
    }
}
