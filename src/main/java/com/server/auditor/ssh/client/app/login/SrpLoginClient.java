/*
 * Runs a two-step login over one bidirectional gRPC stream and turns each server reply into a call
 * on a LoginCallback. connect opens a plaintext channel and the stream, and it must run first.
 * sendInitialRequest then sends the email, the one-time code and the device details; the server's
 * public data, salt and identifier come back through onInitialResponse, and sendFinalRequest then
 * sends the client's public data and proof. Incoming messages pass through dispatchResponse to one
 * handler per response kind, and stream failures go to handleStreamError. The shared
 * responseReceived flag lets only the first error-type outcome reach the callback per connection,
 * and cancel closes the request side and shuts the channel down.
 */
package com.server.auditor.ssh.client.app.login;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;
import io.grpc.Metadata;
import io.grpc.Status;
import io.grpc.protobuf.lite.ProtoLiteUtils;
import io.grpc.stub.StreamObserver;

import kotlin.collections.CollectionsKt;

import unnamed.BulkAccountOuterClass;
import unnamed.CredentialsOuterClass;
import unnamed.DeviceInfo;
import unnamed.DevicePlatform;
import unnamed.EncryptionSchema;
import unnamed.ErrorCode;
import unnamed.LoginServicesGrpc;
import unnamed.LoginServicesGrpc.LoginServicesStub;
import unnamed.Requests;
import unnamed.Responses;

/**
 * Holds per-connection state. connect overwrites the channel, stub, stream and callback, so one
 * instance serves one login at a time.
 */
public final class SrpLoginClient {

    /**
     * Channel built by connect. cancel shuts it down with shutdownNow unless it is already shut
     * down or terminated.
     */
    private ManagedChannel channel;
    /**
     * Asynchronous stub bound to channel. Only connect uses it, to open the login stream.
     */
    private LoginServicesStub loginService;
    /**
     * Client-to-server half of the login stream, returned by the stub. It is null until connect
     * succeeds, and both send methods drop their request without any callback while it is null.
     */
    private StreamObserver<Requests.GenericLoginRequest> requestObserver;
    /**
     * Receives every outcome. Each handler copies it into a local and checks for null before
     * calling, so with a null callback results are discarded without error.
     */
    private LoginCallback callback;
    // Set once a terminal outcome has been reported, so it is reported only once.
    private AtomicBoolean responseReceived = new AtomicBoolean(false);

    /**
     * Half-closes the request stream, then forcibly shuts down the channel with shutdownNow, which
     * cancels calls still running on it instead of waiting for them. Before connect both fields
     * are null and nothing happens. The isShutdown and isTerminated checks keep a second call from
     * repeating the shutdown.
     */
    public final void cancel() {
        StreamObserver<Requests.GenericLoginRequest> observer = requestObserver;
        if (observer != null) {
            observer.onCompleted();
        }
        ManagedChannel channel = this.channel;
        if (channel != null && !channel.isShutdown() && !channel.isTerminated()) {
            channel.shutdownNow();
        }
    }

    /**
     * Second client message: the client's public data and proof wrapped in a FinalRequest inside
     * the GenericLoginRequest envelope. Nothing here checks that sendInitialRequest came first;
     * the message is simply written to the open stream. Generated protobuf setters throw
     * NullPointerException for a null string, so neither argument may be null.
     */
    public final void sendFinalRequest(String publicData, String proof) {
        Requests.FinalRequest.Builder builder = Requests.FinalRequest.newBuilder();
        builder.setPublicData(publicData);
        builder.setProof(proof);
        Requests.FinalRequest finalRequest = builder.build();
        Requests.GenericLoginRequest.Builder loginBuilder = Requests.GenericLoginRequest.newBuilder();
        loginBuilder.setFinalRequest(finalRequest);
        Requests.GenericLoginRequest request = loginBuilder.build();
        // If connect produced no stream, the request is dropped and no callback reports it.
        StreamObserver<Requests.GenericLoginRequest> observer = requestObserver;
        if (observer != null) {
            observer.onNext(request);
        }
    }

    /**
     * First client message: the email and the TOTP code, plus a DeviceInfoRequest describing this
     * device. The platform is a fixed constant, not a parameter. As with the final request, a null
     * string argument makes the protobuf builder throw NullPointerException.
     */
    public final void sendInitialRequest(String email, String totp, String deviceName, String deviceSubName, String deviceToken,
            String deviceOsVersion, String deviceAppVersion, String devicePushToken) {
        DeviceInfo.DeviceInfoRequest.Builder deviceBuilder = DeviceInfo.DeviceInfoRequest.newBuilder();
        deviceBuilder.setDeviceName(deviceName);
        deviceBuilder.setDeviceSubName(deviceSubName);
        deviceBuilder.setDeviceToken(deviceToken);
        deviceBuilder.setPlatform(DevicePlatform.Google);
        deviceBuilder.setDevicePushToken(devicePushToken);
        deviceBuilder.setDeviceOsVersion(deviceOsVersion);
        deviceBuilder.setDeviceAppVersion(deviceAppVersion);
        Requests.InitialRequest.Builder initialBuilder = Requests.InitialRequest.newBuilder();
        initialBuilder.setEmail(email);
        initialBuilder.setTotp(totp);
        // setDeviceInfo and setInitialRequest take builders, which protobuf builds at this point.
        // Later changes to those builders do not reach the message.
        initialBuilder.setDeviceInfo(deviceBuilder);
        Requests.GenericLoginRequest.Builder loginBuilder = Requests.GenericLoginRequest.newBuilder();
        loginBuilder.setInitialRequest(initialBuilder);

        Requests.GenericLoginRequest request = loginBuilder.build();
        StreamObserver<Requests.GenericLoginRequest> observer = requestObserver;
        if (observer != null) {
            observer.onNext(request);
        }
    }

    /**
     * Opens the channel and the login stream; it must run before either send method. The flag is
     * reset so this attempt can report its own outcome. The callback is stored before the stream
     * opens so that handlers never reach an earlier attempt's callback. usePlaintext means traffic
     * on this channel is not TLS-encrypted.
     */
    public final void connect(String target, LoginCallback callback) {
        responseReceived.set(false);
        this.callback = callback;
        try {
            // build() does not connect yet. An unreachable server therefore usually shows up later
            // as an onError on the stream, not as an exception here.
            ManagedChannel channel = ManagedChannelBuilder.forTarget(target).usePlaintext().build();
            this.channel = channel;
            loginService = LoginServicesGrpc.newStub(channel);
            LoginServicesStub stub = loginService;
            StreamObserver<Requests.GenericLoginRequest> observer;
            // login opens a bidirectional stream. The anonymous observer receives server messages
            // and routes them to the handlers below. The returned observer is what the send
            // methods write to. A null stub or a null result reports onUnknownStatus and leaves
            // requestObserver null.
            if (stub == null || (observer = stub.login(new StreamObserver<Responses.GenericLoginResponse>() {
                @Override
                public void onNext(Responses.GenericLoginResponse value) {
                    dispatchResponse(value);
                }

                @Override
                public void onError(Throwable t) {
                    handleStreamError(t);
                }

                @Override
                public void onCompleted() {
                    onStreamEnded();
                }
            })) == null) {
                callback.onUnknownStatus();
                observer = null;
            }
            requestObserver = observer;
        } catch (Exception e) {
            callback.onConnectionFailed(e);
        }
    }

    // Maps the team's encryption schema to its version tag; anything but v5 is treated as v3.
    private final String protocolVersion(EncryptionSchema encryptionSchema) {
        // The hashCode comparisons are the String.hashCode prefilter that a string switch compiles
        // to; the equals call confirms the match. The v3 branch is empty and falls through to the
        // same final return as every unmatched name. Example: a schema named v5 passes both checks
        // and returns v5.
        String name = encryptionSchema.name();
        int hashCode = name.hashCode();
        String v5 = "v5";
        if (hashCode != 3709) {
            if (hashCode == 3711 && name.equals("v5")) {
                return v5;
            }
        } else if (name.equals("v3")) {
        }
        return "v3";
    }

    /**
     * Ensures TeamInfo gets a non-null permissions list. A null input becomes Kotlin's shared
     * empty read-only list. Any other list is returned as is, not copied.
     */
    private final List<String> orEmptyList(List<String> list) {
        if (list == null) {
            return CollectionsKt.emptyList();
        }
        return list;
    }

    /**
     * Handles an ERROR message in two stages. First, onErrorWithCode gets the code's string form
     * and the message whenever a callback is set. Then the switch picks one specific callback and
     * returns right after it. A null code, or a code with no case here, falls through to
     * onUnknownError. Example: OTP_TOKEN_REQUIRED with message m yields onErrorWithCode, then
     * onOtpTokenRequired(m).
     */
    private final void handleErrorResponse(Responses.ErrorResponse errorResponse) {
        LoginCallback loginCallback = callback;
        if (loginCallback != null) {
            String code = errorResponse.getCode().toString();
            String message = errorResponse.getMessage();
            loginCallback.onErrorWithCode(code, message);
        }

        ErrorCode errorCode = errorResponse.getCode();
        if (errorCode != null) {
            switch (errorCode) {
                case UNKNOWN: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onUnknownStatus();
                    }
                    return;
                }
                case INVALID_ARGUMENT: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onInvalidArgument();
                    }
                    return;
                }
                case UNAUTHENTICATED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onUnauthenticated(message);
                    }
                    return;
                }
                case OTP_TOKEN_REQUIRED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onOtpTokenRequired(message);
                    }
                    return;
                }
                // OTP_TOKEN_ERROR reports through onOtpTokenRequired, the same method as
                // OTP_TOKEN_REQUIRED. Only the code string passed to onErrorWithCode tells the two
                // apart.
                case OTP_TOKEN_ERROR: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onOtpTokenRequired(message);
                    }
                    return;
                }
                case THROTTLED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onThrottled();
                    }
                    return;
                }
                case DELETION_IS_SCHEDULED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onDeletionScheduled(message);
                    }
                    return;
                }
                case APP_OUTDATED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onAppOutdated(message);
                    }
                    return;
                }
                case NOT_MIGRATED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onNotMigrated();
                    }
                    return;
                }
                case INVALID_PROOF: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onInvalidProof();
                    }
                    return;
                }
                case INVALID_PUBLIC_DATA: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onInvalidPublicData();
                    }
                    return;
                }
                case UNRECOGNIZED: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        loginCallback2.onUnrecognized();
                    }
                    return;
                }
                case INACTIVE_TRIAL: {
                    LoginCallback loginCallback2 = callback;
                    if (loginCallback2 != null) {
                        String message = errorResponse.getMessage();
                        loginCallback2.onInactiveTrial(message);
                    }
                    return;
                }
            }
        }
        // Reached for a null code or any constant without a case above.
        LoginCallback loginCallback2 = callback;
        if (loginCallback2 != null) {
            loginCallback2.onUnknownError();
        }
    }

    /**
     * Handles onError from the stream. The getAndSet guard drops this error if an error message,
     * an empty message or an earlier stream error was already reported. It also blocks any later
     * guarded report. Structured details from the server take priority over the plain status code.
     */
    private final void handleStreamError(Throwable t) {
        if (responseReceived.getAndSet(true)) {
            return;
        }
        // Status and trailers both come from the throwable; the trailers carry any ErrorResponse
        // the server attached.
        Status status = Status.fromThrowable(t);
        Metadata metadata = Status.trailersFromThrowable(t);
        // Error details the server attaches to the trailers.
        Metadata.Key<Responses.ErrorResponse> key = Metadata.Key.of("grpc-status-details-bin", ProtoLiteUtils.metadataMarshaller(Responses.ErrorResponse.getDefaultInstance()));
        // When details are present, only their message reaches the callback, through
        // onStatusDetailsError; the gRPC status code is ignored on this branch.
        if (metadata.containsKey(key)) {
            Responses.ErrorResponse errorResponse = metadata.get(key);
            LoginCallback loginCallback = callback;
            if (loginCallback != null) {
                loginCallback.onStatusDetailsError(errorResponse != null ? errorResponse.getMessage() : null);
            }
        } else {
            // Without details, RESOURCE_EXHAUSTED maps to onThrottled, the same method a THROTTLED
            // error message reaches. Every other code, including UNAVAILABLE from an unreachable
            // server, becomes onUnknownStatus.
            Status.Code code = status.getCode();
            if (code == Status.Code.RESOURCE_EXHAUSTED) {
                LoginCallback loginCallback2 = callback;
                if (loginCallback2 != null) {
                    loginCallback2.onThrottled();
                }
            } else {
                LoginCallback loginCallback3 = callback;
                if (loginCallback3 != null) {
                    loginCallback3.onUnknownStatus();
                }
            }
        }
    }

    /**
     * Trial, student, subscription and team are checked for presence and become null in LoginResult
     * when absent. The account is read without a check, so its fields are always copied.
     */
    private final void handleFinalResponse(Responses.FinalResponse finalResponse) {
        // The server proof, the credential fields and the session salt go to the callback as
        // separate arguments, apart from LoginResult.
        String proof = finalResponse.getProof();
        CredentialsOuterClass.Credentials credentials = finalResponse.getCredentials();
        // The credentials token is passed in the encryptedApiKey position of onFinalResponse.
        String token = credentials.getToken();
        CredentialsOuterClass.Credentials credentialsForSalt = finalResponse.getCredentials();
        String salt = credentialsForSalt.getSalt();
        CredentialsOuterClass.Credentials credentialsForHmacSalt = finalResponse.getCredentials();
        String hmacSalt = credentialsForHmacSalt.getHmacSalt();
        String sessionSalt = finalResponse.getSessionSalt();
        // For an absent nested message, protobuf getters return its default instance. That is why
        // the has checks below decide between building an info object and passing null.
        BulkAccountOuterClass.BulkAccount bulkAccount = finalResponse.getBulkAccount();
        TrialInfo trialInfo;
        if (bulkAccount.hasTrial()) {
            BulkAccountOuterClass.Trial trial = bulkAccount.getTrial();
            boolean isActive = trial.getIsActive();
            BulkAccountOuterClass.Trial trialForValidUntil = bulkAccount.getTrial();
            String validUntil = trialForValidUntil.getValidUntil();
            BulkAccountOuterClass.Trial trialForCreatedAt = bulkAccount.getTrial();
            String createdAt = trialForCreatedAt.getCreatedAt();
            trialInfo = new TrialInfo(isActive, validUntil, createdAt);
        } else {
            trialInfo = null;
        }
        StudentInfo studentInfo;
        if (bulkAccount.hasStudent()) {
            BulkAccountOuterClass.Student student = bulkAccount.getStudent();
            boolean isActive2 = student.getIsActive();
            BulkAccountOuterClass.Student studentForValidUntil = bulkAccount.getStudent();
            String validUntil2 = studentForValidUntil.getValidUntil();
            BulkAccountOuterClass.Student studentForCreatedAt = bulkAccount.getStudent();
            String createdAt2 = studentForCreatedAt.getCreatedAt();
            BulkAccountOuterClass.Student studentForLogin = bulkAccount.getStudent();
            String login = studentForLogin.getLogin();
            studentInfo = new StudentInfo(isActive2, validUntil2, createdAt2, login);
        } else {
            studentInfo = null;
        }
        SubscriptionInfo subscriptionInfo;
        if (bulkAccount.hasSubscription()) {
            BulkAccountOuterClass.Subscription subscription = bulkAccount.getSubscription();
            String validUntil3 = subscription.getValidUntil();
            BulkAccountOuterClass.Subscription subscriptionForCreatedAt = bulkAccount.getSubscription();
            String createdAt3 = subscriptionForCreatedAt.getCreatedAt();
            BulkAccountOuterClass.Subscription subscriptionForUpdatedAt = bulkAccount.getSubscription();
            String updatedAt = subscriptionForUpdatedAt.getUpdatedAt();
            BulkAccountOuterClass.Subscription subscriptionForNow = bulkAccount.getSubscription();
            String now = subscriptionForNow.getNow();
            BulkAccountOuterClass.Subscription subscriptionForPlatform = bulkAccount.getSubscription();
            String platform = subscriptionForPlatform.getPlatform();
            BulkAccountOuterClass.Subscription subscriptionForPlanName = bulkAccount.getSubscription();
            String verbosePlanName = subscriptionForPlanName.getVerbosePlanName();
            BulkAccountOuterClass.Subscription subscriptionForRefunded = bulkAccount.getSubscription();
            boolean refunded = subscriptionForRefunded.getRefunded();
            BulkAccountOuterClass.Subscription subscriptionForAutoRenew = bulkAccount.getSubscription();
            boolean autoRenew = subscriptionForAutoRenew.getAutoRenew();
            BulkAccountOuterClass.Subscription subscriptionForRevokable = bulkAccount.getSubscription();
            boolean revokable = subscriptionForRevokable.getRevokable();
            BulkAccountOuterClass.Subscription subscriptionForCancelable = bulkAccount.getSubscription();
            boolean cancelable = subscriptionForCancelable.getCancelable();
            BulkAccountOuterClass.Subscription subscriptionForPeriod = bulkAccount.getSubscription();
            // The subscription's current period becomes an AccountPeriod built from its from and
            // until strings.
            BulkAccountOuterClass.CurrentPeriod currentPeriod = subscriptionForPeriod.getCurrentPeriod();
            String from = currentPeriod.getFrom();
            BulkAccountOuterClass.Subscription subscriptionForPeriodEnd = bulkAccount.getSubscription();
            BulkAccountOuterClass.CurrentPeriod currentPeriod1 = subscriptionForPeriodEnd.getCurrentPeriod();
            String until = currentPeriod1.getUntil();
            AccountPeriod accountPeriod = new AccountPeriod(from, until);
            subscriptionInfo = new SubscriptionInfo(validUntil3, createdAt3, updatedAt, now, platform, verbosePlanName, refunded, autoRenew, revokable, cancelable, accountPeriod);
        } else {
            subscriptionInfo = null;
        }
        // If the message omits the account, getAccount returns the default instance, so
        // AccountInfo is still built, holding zero, false and empty-string values.
        BulkAccountOuterClass.Account account = bulkAccount.getAccount();
        int id = account.getId();
        BulkAccountOuterClass.Account accountForUserId = bulkAccount.getAccount();
        Integer userId = accountForUserId.getUserId();
        BulkAccountOuterClass.Account accountForEmail = bulkAccount.getAccount();
        boolean isEmailConfirmed = accountForEmail.getIsEmailConfirmed();
        BulkAccountOuterClass.Account accountForNeedUpdate = bulkAccount.getAccount();
        boolean needToUpdateSubscription = accountForNeedUpdate.getNeedToUpdateSubscription();
        BulkAccountOuterClass.Account accountForProMode = bulkAccount.getAccount();
        boolean proMode = accountForProMode.getProMode();
        BulkAccountOuterClass.Account accountForTwoFactor = bulkAccount.getAccount();
        boolean twoFactorAuth = accountForTwoFactor.getTwoFactorAuth();
        BulkAccountOuterClass.Account accountForTeam = bulkAccount.getAccount();
        boolean team = accountForTeam.getTeam();
        BulkAccountOuterClass.Account accountForToggles = bulkAccount.getAccount();
        BulkAccountOuterClass.Account.FeatureToggles featureToggles = accountForToggles.getFeatureToggles();
        // The account's encryption schema is passed as its raw enum name. The team schema below
        // goes through protocolVersion instead.
        String encryptionSchemaName = featureToggles.getEncryptionSchema().name();
        EncryptionInfo encryptionInfo = new EncryptionInfo(encryptionSchemaName);

        BulkAccountOuterClass.Account accountForFeatures = bulkAccount.getAccount();
        BulkAccountOuterClass.Account.AuthorizedFeatures authorizedFeatures = accountForFeatures.getAuthorizedFeatures();
        Boolean showCreateTeamPromotions = authorizedFeatures.getShowCreateTeamPromotions();

        BulkAccountOuterClass.Account accountForFeatures1 = bulkAccount.getAccount();
        BulkAccountOuterClass.Account.AuthorizedFeatures authorizedFeatures1 = accountForFeatures1.getAuthorizedFeatures();
        Boolean showBell = authorizedFeatures1.getShowBell();
        FeatureFlags featureFlags = new FeatureFlags(showCreateTeamPromotions, showBell);

        BulkAccountOuterClass.Account accountForScreen = bulkAccount.getAccount();
        // The expired-screen type is passed as its enum name string.
        String expiredScreenType = accountForScreen.getExpiredScreenType().name();

        BulkAccountOuterClass.Account accountForUpdatedAt = bulkAccount.getAccount();
        String updatedAt2 = accountForUpdatedAt.getUpdatedAt();

        BulkAccountOuterClass.Account accountForRegistered = bulkAccount.getAccount();
        String registeredAt = accountForRegistered.getRegisteredAt();

        BulkAccountOuterClass.Account accountForNow = bulkAccount.getAccount();
        String now2 = accountForNow.getNow();

        BulkAccountOuterClass.Account accountForPlanType = bulkAccount.getAccount();
        String planType = accountForPlanType.getPlanType();

        BulkAccountOuterClass.Account accountForUserType = bulkAccount.getAccount();
        String userType = accountForUserType.getUserType();

        BulkAccountOuterClass.Account accountForCountry = bulkAccount.getAccount();
        String countryCode = accountForCountry.getCountryCode();

        BulkAccountOuterClass.Account accountForPeriod = bulkAccount.getAccount();
        BulkAccountOuterClass.CurrentPeriod currentPeriod2 = accountForPeriod.getCurrentPeriod();
        String from2 = currentPeriod2.getFrom();
        BulkAccountOuterClass.Account accountForPeriodEnd = bulkAccount.getAccount();
        BulkAccountOuterClass.CurrentPeriod currentPeriod3 = accountForPeriodEnd.getCurrentPeriod();
        String until2 = currentPeriod3.getUntil();
        AccountPeriod accountPeriod = new AccountPeriod(from2, until2);

        BulkAccountOuterClass.Account accountForFullName = bulkAccount.getAccount();
        String fullName = accountForFullName.getFullName();
        BulkAccountOuterClass.Account accountForCompany = bulkAccount.getAccount();
        String company = accountForCompany.getCompany();
        BulkAccountOuterClass.Account accountForAddress = bulkAccount.getAccount();
        String address = accountForAddress.getAddress();

        BulkAccountOuterClass.Account accountForTeamName = bulkAccount.getAccount();
        String teamDisplayName = accountForTeamName.getTeamDisplayName();
        AccountInfo accountInfo = new AccountInfo(id, userId, isEmailConfirmed, needToUpdateSubscription, proMode, twoFactorAuth, team,
                encryptionInfo, featureFlags, expiredScreenType, updatedAt2, registeredAt, now2, planType, userType, countryCode, accountPeriod,
                fullName, company, address, teamDisplayName);

        TeamInfo teamInfo;
        if (bulkAccount.hasTeam()) {
            BulkAccountOuterClass.Team team1 = bulkAccount.getTeam();
            int id2 = team1.getId();
            BulkAccountOuterClass.Team teamForOwner = bulkAccount.getTeam();
            String owner = teamForOwner.getOwner();
            BulkAccountOuterClass.Team teamForOwnerName = bulkAccount.getTeam();
            String ownerName = teamForOwnerName.getOwnerName();
            BulkAccountOuterClass.Team teamForIsOwner = bulkAccount.getTeam();
            boolean isOwner = teamForIsOwner.getIsOwner();
            BulkAccountOuterClass.Team teamForMembers = bulkAccount.getTeam();
            int membersCount = teamForMembers.getMembersCount();
            BulkAccountOuterClass.Team teamForSlots = bulkAccount.getTeam();
            int slotsCount = teamForSlots.getSlotsCount();
            BulkAccountOuterClass.Team teamForName = bulkAccount.getTeam();
            String name = teamForName.getName();
            BulkAccountOuterClass.Team teamForPermissions = bulkAccount.getTeam();
            // Permissions pass through orEmptyList, so TeamInfo never holds a null list.
            List<String> permissions = orEmptyList(teamForPermissions.getTeamPermissionsList());
            BulkAccountOuterClass.Team teamForSchema = bulkAccount.getTeam();
            EncryptionSchema encryptionSchema = teamForSchema.getEncryptionSchema();
            // The team schema becomes a version tag: v5 stays v5, and every other schema becomes
            // v3.
            String encryptionVersion = protocolVersion(encryptionSchema);
            teamInfo = new TeamInfo(id2, owner, ownerName, isOwner, membersCount, slotsCount, name, permissions, encryptionVersion);
        } else {
            teamInfo = null;
        }
        // Nothing on this path sets responseReceived, so a stream error arriving after this result
        // can still be reported through handleStreamError.
        LoginResult loginResult = new LoginResult(trialInfo, studentInfo, subscriptionInfo, accountInfo, teamInfo);
        LoginCallback loginCallback = callback;
        if (loginCallback != null) {
            // Arguments follow the interface order: server proof, token, salt, hmacSalt, session
            // salt, then the assembled result.
            loginCallback.onFinalResponse(proof, token, salt, hmacSalt, sessionSalt, loginResult);
        }
    }

    /**
     * Reply to the initial request. The three fields are forwarded unchanged. This step neither
     * sets responseReceived nor sends anything; the next request is left to the callback's owner.
     */
    private final void handleInitialResponse(Responses.InitialResponse initialResponse) {
        String publicData = initialResponse.getPublicData();
        String salt = initialResponse.getSalt();
        String identifier = initialResponse.getIdentifier();
        LoginCallback loginCallback = callback;
        if (loginCallback != null) {
            loginCallback.onInitialResponse(publicData, salt, identifier);
        }
    }

    /**
     * Entry point for every server message. A null message goes to handleEmptyResponse; otherwise
     * the oneof case selects the handler. ERROR, RESPONSE_NOT_SET and the null path each check and
     * set responseReceived, so only the first of these, or of stream errors, is reported.
     * INITIAL_RESPONSE and FINAL_RESPONSE skip the flag: they are delivered even after an error
     * report and do not block a later one.
     */
    private final void dispatchResponse(Responses.GenericLoginResponse response) {
        Responses.GenericLoginResponse.ResponseCase responseCase;
        if (response != null) {
            responseCase = response.getResponseCase();
        } else {
            responseCase = null;
        }
        if (responseCase == null) {
            if (responseReceived.getAndSet(true)) {
                return;
            }
            handleEmptyResponse();
        } else {
            switch (responseCase) {
                case ERROR:
                    if (responseReceived.getAndSet(true)) {
                        return;
                    }
                    Responses.ErrorResponse error = response.getError();
                    handleErrorResponse(error);
                    break;
                case FINAL_RESPONSE:
                    Responses.FinalResponse finalResponse = response.getFinalResponse();
                    handleFinalResponse(finalResponse);
                    break;
                case INITIAL_RESPONSE:
                    Responses.InitialResponse initialResponse = response.getInitialResponse();
                    handleInitialResponse(initialResponse);
                    break;
                case RESPONSE_NOT_SET:
                    if (responseReceived.getAndSet(true)) {
                        return;
                    }
                    handleResponseNotSet();
                    break;
            }
        }
    }

    /**
     * Reports a null server message as onUnknownError. The caller has already claimed
     * responseReceived.
     */
    private final void handleEmptyResponse() {
        LoginCallback loginCallback = callback;
        if (loginCallback != null) {
            loginCallback.onUnknownError();
        }
    }

    /**
     * Reports a message whose response oneof holds none of the known kinds. It uses the same
     * callback as the null case, so receivers cannot tell the two apart.
     */
    private final void handleResponseNotSet() {
        LoginCallback loginCallback = callback;
        if (loginCallback != null) {
            loginCallback.onUnknownError();
        }
    }

    /**
     * Normal completion of the stream by the server produces no callback and leaves the flag
     * unchanged. Any outcome must already have arrived through onNext.
     */
    private final void onStreamEnded() {
    }

    /**
     * Receives the client's outcomes. Calls come from the stream's response observer, so they run
     * on whatever thread gRPC uses to deliver stream events, not necessarily the thread that
     * called connect or a send method. For a server error message, onErrorWithCode comes first,
     * followed by one of the specific methods.
     */
    public interface LoginCallback {
        void onAppOutdated(String message);

        /**
         * Called only for exceptions thrown inside connect.
         */
        void onConnectionFailed(Exception exception);

        void onDeletionScheduled(String message);

        void onErrorWithCode(String code, String message);

        /**
         * Called with the server's proof, the credentials and the assembled result. No flag is set
         * for it, so an error report can still follow.
         */
        void onFinalResponse(String serverProof, String encryptedApiKey, String salt, String hmacSalt, String sessionSalt,
                LoginResult loginResult);

        void onInactiveTrial(String message);

        /**
         * Delivers the server's reply to sendInitialRequest.
         */
        void onInitialResponse(String publicData, String salt, String identifier);

        void onInvalidArgument();

        void onInvalidProof();

        void onInvalidPublicData();

        void onNotMigrated();

        /**
         * Receives both OTP_TOKEN_REQUIRED and OTP_TOKEN_ERROR messages.
         */
        void onOtpTokenRequired(String message);

        /**
         * Used for a stream error whose trailers carry an ErrorResponse. The message is null if
         * the trailer value read back as null.
         */
        void onStatusDetailsError(String message);

        /**
         * Reached from a THROTTLED error message or from a RESOURCE_EXHAUSTED stream status.
         */
        void onThrottled();

        void onUnauthenticated(String message);

        /**
         * Shared by null messages, messages with no response set, and error codes without a
         * specific case.
         */
        void onUnknownError();

        /**
         * Reached when connect cannot open the stream, for an UNKNOWN error code, and for stream
         * errors without details whose status is not RESOURCE_EXHAUSTED.
         */
        void onUnknownStatus();

        void onUnrecognized();
    }
}
