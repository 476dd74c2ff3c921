/*
 * Runs a multi-screen flow that promotes creating a team, collects a team name and invite emails,
 * submits them, and shows the outcome. A state machine in `store` tracks the current screen. Each
 * user callback becomes an event, and each valid transition runs one side effect that either tells
 * the main view which screen to show or starts the creation request. `attachMainView` must come
 * first, because it sets `mainView` and fires `Start`, and every side effect calls into
 * `mainView`. The team name and invite list are shared by the form callbacks, the request and the
 * result screens; the request runs on a single-thread dispatcher and posts its result event back
 * on the main thread.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Context
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamErrorResponse
import com.server.auditor.ssh.client.synchronization.retrofit.CreateTeamTrialRequest
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberInvite
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.tinder.StateMachine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.Executors
import kotlin.random.Random

class CreateTeamPromotionViewModel : ViewModel(), CreateTeamPresenter {
    /**
     * Accessing this before `attachMainView` throws `UninitializedPropertyAccessException`, which
     * would happen in any side effect.
     */
    private lateinit var mainView: CreateTeamPresenter.MainView
    /**
     * Stays null until the form is attached, so form callbacks before then update state but show
     * no errors or lists.
     */
    private var listener: CreateTeamPresenter.CreateTeamFormView? = null

    /**
     * A supervisor job, so one failed coroutine does not cancel the others in the scope; it is
     * cancelled in `onCleared`.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Single-thread pool, so request work runs off the main thread one call at a time; closed in
     * `onCleared`.
     */
    private val dispatcher: ExecutorCoroutineDispatcher =
        Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * Holds -1 until `attachMainView` supplies a value; it is passed to `finish` when the flow
     * completes.
     */
    private var teamId: Long = -1L

    /**
     * Told each time the promotion or the form screen is shown.
     */
    private val testingProgressState = TestingProgressState()

    /**
     * Overwritten on every keystroke by `onTeamNameChanged` and reset whenever the promotion is
     * shown.
     */
    private var teamName: String = ""
    /**
     * The last entry is the one being typed into, and earlier entries count as committed.
     * `isFailed` is set per entry by the request or the simulation.
     */
    private val invites = mutableListOf<EnteredEmail>()

    /**
     * `Finished` and `Closed` declare no handlers, so any later event is an invalid transition and
     * runs no side effect. `TryAgain` from either error state re-enters `SendingInvites` and runs
     * `StartCreation` again.
     */
    private val store = StateMachine.create<CreateTeamState, CreateTeamEvent, CreateTeamSideEffect> {
        initialState(CreateTeamState.Initial)
        state<CreateTeamState.Initial> {
            on<CreateTeamEvent.Start> {
                transitionTo(CreateTeamState.Promotion, CreateTeamSideEffect.ShowPromotion)
            }
        }
        state<CreateTeamState.Promotion> {
            on<CreateTeamEvent.GetStarted> {
                transitionTo(CreateTeamState.CreateTeamForm, CreateTeamSideEffect.ShowCreateTeamForm)
            }
            on<CreateTeamEvent.Close> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
        }
        state<CreateTeamState.CreateTeamForm> {
            on<CreateTeamEvent.CreateTeam> {
                transitionTo(CreateTeamState.SendingInvites, CreateTeamSideEffect.StartCreation)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Promotion, CreateTeamSideEffect.ShowPromotion)
            }
        }
        state<CreateTeamState.SendingInvites> {
            on<CreateTeamEvent.Success> {
                transitionTo(CreateTeamState.Success, CreateTeamSideEffect.ShowSuccess)
            }
            on<CreateTeamEvent.InvitesNotSent> {
                transitionTo(CreateTeamState.InvitesNotSent, CreateTeamSideEffect.ShowInvitesNotSent)
            }
            on<CreateTeamEvent.NetworkError> {
                transitionTo(CreateTeamState.NetworkError, CreateTeamSideEffect.ShowNetworkError)
            }
            on<CreateTeamEvent.UnexpectedError> {
                transitionTo(CreateTeamState.UnexpectedError, CreateTeamSideEffect.ShowUnexpectedError)
            }
        }
        state<CreateTeamState.Success> {
            on<CreateTeamEvent.Done> {
                transitionTo(CreateTeamState.Finished, CreateTeamSideEffect.Finish)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Finished, CreateTeamSideEffect.Finish)
            }
            on<CreateTeamEvent.Close> {
                transitionTo(CreateTeamState.Finished, CreateTeamSideEffect.Finish)
            }
        }
        state<CreateTeamState.InvitesNotSent> {
            on<CreateTeamEvent.Close> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.EditInvites> {
                transitionTo(CreateTeamState.CreateTeamForm, CreateTeamSideEffect.ShowCreateTeamForm)
            }
        }
        state<CreateTeamState.NetworkError> {
            on<CreateTeamEvent.Close> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.TryAgain> {
                transitionTo(CreateTeamState.SendingInvites, CreateTeamSideEffect.StartCreation)
            }
        }
        state<CreateTeamState.UnexpectedError> {
            on<CreateTeamEvent.Close> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.Back> {
                transitionTo(CreateTeamState.Closed, CreateTeamSideEffect.Close)
            }
            on<CreateTeamEvent.TryAgain> {
                transitionTo(CreateTeamState.SendingInvites, CreateTeamSideEffect.StartCreation)
            }
        }
        state<CreateTeamState.Finished> {
        }
        state<CreateTeamState.Closed> {
        }
        // Only valid transitions carry a side effect to perform
        onTransition {
            val validTransition = it as? StateMachine.Transition.Valid ?: return@onTransition
            when (validTransition.sideEffect) {
                CreateTeamSideEffect.ShowPromotion -> {
                    // Entering the promotion, at start or via Back from the form, discards the
                    // entered name and invites so the form starts empty.
                    teamName = ""
                    invites.clear()
                    mainView.showPromotion()
                    testingProgressState.onPromotionShown()
                }
                CreateTeamSideEffect.ShowCreateTeamForm -> {
                    mainView.showCreateTeamForm()
                    testingProgressState.onCreateTeamFormShown()
                }
                CreateTeamSideEffect.StartCreation -> {
                    mainView.showSendingInvites()
                    // Removes blank entries in place, so the list sent and the indices used for
                    // failure marking match. For example, ["a@x", ""] becomes ["a@x"].
                    invites.retainAll(invites.filter { invite ->
                        invite.email.isNotEmpty() && !invite.email.isBlank()
                    })
                    // Clears failure flags from a previous attempt, so a retry reports only its
                    // own results.
                    invites.forEach { it.isFailed = false }
                    val context: Context = TermiusApplication.getTermiusAppContext()
                    // A boolean resource chooses between the real request and the simulated one.
                    if (context.resources.getBoolean(R.bool.ft_create_a_team_enable)) {
                        performCreateTeamRequest(teamName, invites)
                    } else {
                        performTestingCreation()
                    }
                }
                CreateTeamSideEffect.ShowSuccess -> mainView.showSuccess()
                CreateTeamSideEffect.ShowInvitesNotSent -> mainView.showInvitesNotSent()
                CreateTeamSideEffect.ShowNetworkError -> mainView.showNetworkError()
                CreateTeamSideEffect.ShowUnexpectedError -> mainView.showUnexpectedError()
                CreateTeamSideEffect.Close -> mainView.close()
                CreateTeamSideEffect.Finish -> mainView.finish(teamId)
                // Every `transitionTo` in this builder passes a side effect; this branch only
                // covers the nullable type.
                null -> Unit
            }
        }
    }

    /**
     * `Start` is handled only in `Initial`, so a second call just replaces the view and `teamId`;
     * the flow does not restart.
     */
    fun attachMainView(view: CreateTeamPresenter.MainView, teamId: Long) {
        this.mainView = view
        this.teamId = teamId

        store.transition(CreateTeamEvent.Start)
    }

    override fun attachCreateTeamFormView(view: CreateTeamPresenter.CreateTeamFormView) {
        this.listener = view

        // Keeps a trailing empty entry to type into. If the list is empty, or its last entry has
        // text (for example ["a@x"] after Edit Invites), a blank entry is appended so typing does
        // not overwrite "a@x".
        if (invites.isEmpty() || invites.last().email.isNotEmpty()) invites.add(EnteredEmail())

        view.initView()
        view.setTeamName(teamName)
        // The trailing empty entry is left out of the displayed list.
        view.showInvites(invites.filter { it.email.isNotEmpty() })
    }

    fun attachSuccessView(view: CreateTeamPresenter.SuccessView) {
        view.initView()
    }

    fun attachNetworkErrorView(view: CreateTeamPresenter.NetworkErrorView) {
        view.initView()
    }

    fun attachInvitesNotSentView(view: CreateTeamPresenter.InvitesNotSentView) {
        view.initView()

        // Shows only entries flagged by the last request or simulation.
        view.showFailedInvites(invites.filter { it.isFailed && it.email.isNotEmpty() })
    }

    fun attachSendingInvitesView(view: CreateTeamPresenter.SendingInvitesView) {
        view.initView()
        view.setTitle(R.string.create_team_promo_screen_sending_invites_title)
    }

    fun attachPromotionView(view: CreateTeamPresenter.PromotionView) {
        view.initView()
    }

    fun attachUnexpectedErrorView(view: CreateTeamPresenter.UnexpectedErrorView) {
        view.initView()
    }

    override fun onAddInviteClicked() {
        // With no entries there is nothing to commit.
        if (invites.isEmpty()) return

        val lastInvitedEmail = invites.last().email

        // The current entry must have text before another is started; otherwise an error is shown
        // and the list stays unchanged.
        if (lastInvitedEmail.isEmpty() || lastInvitedEmail.isBlank()) {
            listener?.showInviteEmailError()
            return
        }

        // Appending a blank entry commits the previous one, because `onInviteEmailChanged` only
        // ever writes to the last entry.
        invites.add(EnteredEmail())

        listener?.apply {
            // The new blank entry is excluded, so the view lists only committed emails.
            showInvites(invites.filter { it.email.isNotEmpty() && it.email.isNotBlank() })
            onInviteAdded()
        }
    }

    override fun onTryAgainClicked() {
        store.transition(CreateTeamEvent.TryAgain)
    }

    override fun onBackPressed() {
        store.transition(CreateTeamEvent.Back)
    }

    override fun onBackClicked() {
        store.transition(CreateTeamEvent.Back)
    }

    override fun onEditInvitesClicked() {
        store.transition(CreateTeamEvent.EditInvites)
    }

    override fun onCancelClicked() {
        store.transition(CreateTeamEvent.Close)
    }

    override fun onCloseClicked() {
        store.transition(CreateTeamEvent.Close)
    }

    override fun onGetStartedClicked() {
        store.transition(CreateTeamEvent.GetStarted)
    }

    override fun onCreateTeamClicked() {
        // Both checks are evaluated so both errors can show at once. For example, name "  " with
        // invites [""] shows the team-name error and the invites error. The invite check also
        // counts the entry still being typed.
        val isTeamNameValid = teamName.isNotEmpty() && teamName.isNotBlank()
        val isInvitesValid = invites.any { it.email.isNotEmpty() && it.email.isNotBlank() }

        if (isTeamNameValid && isInvitesValid) {
            store.transition(CreateTeamEvent.CreateTeam)
            return
        }

        if (!isTeamNameValid) listener?.showTeamNameError()
        if (!isInvitesValid) listener?.showInvitesError()
    }

    override fun onRemoveInviteClicked(position: Int) {
        // Out-of-range positions are ignored. The position is applied to the full `invites` list,
        // not to the filtered list sent to `showInvites`.
        if (invites.size > position && position >= 0) {
            invites.removeAt(position)
            listener?.showInvites(invites.filter { it.email.isNotEmpty() })
        }
    }

    override fun onInviteEmailChanged(email: String) {
        listener?.hideInviteEmailError()

        // With no entries the typed text starts a new one; otherwise it replaces the text of the
        // last entry.
        if (invites.isEmpty()) {
            invites.add(EnteredEmail(false, email))
        } else {
            invites.last().email = email
        }
    }

    override fun onTeamNameChanged(name: String) {
        teamName = name
        listener?.hideTeamNameError()
    }

    override fun onDoneClicked() {
        store.transition(CreateTeamEvent.Done)
    }

    override fun onCleared() {
        // Cancels any running coroutine, such as a pending simulated delay or an awaiting request,
        // and releases the dispatcher thread.
        job.cancel()
        dispatcher.close()
    }

    // Simulates the request: markers in the entered emails select the outcome
    private fun performTestingCreation() {
        scope.launch {
            // Waits a random 0 to just under 10,000 ms.
            delay(Random.nextLong(10000L))

            // Outcome priority is "offline", then "oops", then "notsent". For example,
            // "a-offline@x" plus "b-notsent@x" gives `NetworkError`, although b is still flagged
            // as failed.
            val notSent = invites.filter { it.email.contains("notsent") }

            notSent.forEach { it.isFailed = true }

            val offline = invites.any { it.email.contains("offline") }
            val oops = invites.any { it.email.contains("oops") }

            when {
                offline -> store.transition(
                    CreateTeamEvent.NetworkError
                )

                oops -> store.transition(
                    CreateTeamEvent.UnexpectedError
                )

                notSent.isNotEmpty() -> store.transition(
                    CreateTeamEvent.InvitesNotSent
                )

                else -> store.transition(
                    CreateTeamEvent.Success
                )
            }
        }
    }

    private fun performCreateTeamRequest(
        name: String,
        list: List<EnteredEmail>
    ) {
        scope.launch {
            try {
                // Network and storage work runs on the single thread, and each transition switches
                // back to `Main`.
                withContext<Unit>(dispatcher) {
                    val apiKey = TermiusStorage.getInstance().apiKey
                    // Without an API key the flow goes straight to `UnexpectedError` and no
                    // request is made.
                    if (apiKey == null || apiKey.key == null) {
                        withContext(Dispatchers.Main) { store.transition(CreateTeamEvent.UnexpectedError) }
                        return@withContext
                    }

                    val syncRestInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
                    // Each remaining entry becomes one invite in the request, in list order.
                    val request = CreateTeamTrialRequest(name, list.map { TeamMemberInvite(it.email) })
                    val response = syncRestInterface.postCreateTeamForTrial(request)
                    val createTeamResponse = response.body()

                    if (!response.isSuccessful || createTeamResponse == null) {
                        val errorBody = response.errorBody()
                        // Only a 400 with a body is read as per-invite errors. Any other failure
                        // code, or a success with a null body, leads to `UnexpectedError`.
                        if (response.code() == 400 && errorBody != null) {
                            val gson = Gson()
                            val errorResponse: CreateTeamErrorResponse? =
                                gson.fromJson(errorBody.charStream(), CreateTeamErrorResponse::class.java)
                            // Invites rejected by the server are marked by their position
                            errorResponse?.invites?.forEachIndexed { index, memberItemError ->
                                if (!memberItemError.email.isNullOrEmpty() && invites.size > index) {
                                    // Entry i of the server's invites array flags `invites[i]`;
                                    // this works because `StartCreation` filtered the list in
                                    // place before sending it. Indices past the list size are
                                    // skipped.
                                    invites[index].isFailed = true
                                }
                            }
                            // Reached even when no entry was flagged, in which case the screen
                            // gets an empty failed list.
                            withContext(Dispatchers.Main) {
                                store.transition(CreateTeamEvent.InvitesNotSent)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                store.transition(CreateTeamEvent.UnexpectedError)
                            }
                        }
                    } else {
                        // On success the account fields are copied into preferences. The period,
                        // feature flag and expired-screen keys are removed when the server sends
                        // null, so older values do not remain.
                        val editor = TermiusStorage.getInstance().preferences.edit()
                        val account = createTeamResponse.account
                        if (account != null) {
                            TermiusStorage.getInstance().setPlanType(account.planType)
                            editor.putString("key_account_now", account.now)
                            editor.putString("key_account_user_type", account.userType)
                            if (account.currentPeriod != null) {
                                editor.putString("key_user_account_period_from", account.currentPeriod.from)
                                editor.putString("key_user_account_period_until", account.currentPeriod.until)
                            } else {
                                editor.remove("key_user_account_period_from")
                                editor.remove("key_user_account_period_until")
                            }
                            val authorizedFeatures = account.authorizedFeatures
                            if (authorizedFeatures != null) {
                                // If the features object is present but this flag is null, the
                                // stored value is neither written nor removed.
                                authorizedFeatures.showCreateTeamPromotions?.let {
                                    editor.putBoolean("authorized_feature_show_create_team_promo", it)
                                }
                            } else {
                                editor.remove("authorized_feature_show_create_team_promo")
                            }
                            val expiredScreenType = account.expiredScreenType
                            if (expiredScreenType != null) {
                                editor.putString("expired_screen_type", expiredScreenType)
                            } else {
                                editor.remove("expired_screen_type")
                            }
                            // With a team, its name and owner are stored as UTF-8 bytes and the
                            // team id is given to analytics. Without one, those two keys and two
                            // more are removed, along with the owner flag and the analytics team
                            // id.
                            createTeamResponse.team?.also { team ->
                                val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
                                keyValueStorage.putBytes(
                                    "7465616D5F696E666F5F6E616D65",
                                    team.name.toByteArray(Charsets.UTF_8)
                                )
                                keyValueStorage.putBytes(
                                    "7465616D5F696E666F5F6F776E6572",
                                    team.owner.toByteArray(Charsets.UTF_8)
                                )
                                editor.putBoolean("key_is_team_owner", team.isOwner)
                                AnalyticsTracker.getInstance().setTeamId(team.id)
                            } ?: run {
                                val keyValueStorage = TermiusStorage.getInstance().keyValueStorage
                                keyValueStorage.remove("7465616D5F696E666F5F6E616D65")
                                keyValueStorage.remove("7465616D5F696E666F5F6F776E6572")
                                keyValueStorage.remove("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                                keyValueStorage.remove("7465616D5F6F776E65725F7075626C69635F6B6579")
                                editor.remove("key_is_team_owner")
                                AnalyticsTracker.getInstance().clearTeamId()
                            }
                            // All writes in this block depend on `account`. If it is null nothing
                            // is stored, yet `Success` still follows.
                            TermiusStorage.getInstance().setProMode(account.proMode)
                        }
                        // `apply` writes the preferences asynchronously, so `Success` is not
                        // delayed by disk I/O.
                        editor.apply()
                        withContext(Dispatchers.Main) {
                            store.transition(CreateTeamEvent.Success)
                        }
                        Timber.d("success")
                    }
                }
            } catch (e: Throwable) {
                // Wraps the whole `withContext` block, so any throwable there, whether I/O, JSON
                // parsing or storage, ends in `NetworkError`. The catch runs on `Main` because the
                // scope's dispatcher is `Main`.
                store.transition(CreateTeamEvent.NetworkError)
                Timber.e(e)
            }
        }
    }
}
