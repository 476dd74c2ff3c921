package com.server.auditor.ssh.client.app.login

import io.grpc.InsecureServerCredentials
import io.grpc.Metadata
import io.grpc.Status
import io.grpc.okhttp.OkHttpServerBuilder
import io.grpc.protobuf.lite.ProtoLiteUtils
import io.grpc.stub.StreamObserver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.BulkAccountOuterClass
import unnamed.EncryptionSchema
import unnamed.ErrorCode
import unnamed.LoginServicesGrpc
import unnamed.Requests
import unnamed.Responses
import java.lang.reflect.Proxy
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** SrpLoginClient against a login server that answers as each case scripts it. */
@RunWith(RobolectricTestRunner::class)
class SrpLoginClientTest {
    /**
     * Set per case before login(). It is called for each request the client sends and replies
     * through the given observer.
     */
    private var answer: (StreamObserver<Responses.GenericLoginResponse>) -> Unit = {}
    /**
     * Port 0 lets the system pick a free port, which is read back through server.port.
     */
    private val server = OkHttpServerBuilder.forPort(InetSocketAddress("127.0.0.1", 0), InsecureServerCredentials.create())
        .addService(object : LoginServicesGrpc.LoginServicesImplBase() {
            override fun login(responses: StreamObserver<Responses.GenericLoginResponse>) =
                object : StreamObserver<Requests.GenericLoginRequest> {
                    // Each incoming request triggers one scripted reply; errors and completion
                    // from the client are ignored.
                    override fun onNext(value: Requests.GenericLoginRequest) = answer(responses)
                    override fun onError(t: Throwable) = Unit
                    override fun onCompleted() = Unit
                }
        }).build().start()
    /**
     * Accumulates across calls to login() within one test, so later checks read the last entry.
     */
    private val results = mutableListOf<LoginResult>()

    @After
    fun stop() {
        server.shutdownNow()
    }

    /** Sends the initial request; returns the callbacks made (with their text arguments), [count] of them. */
    private fun login(count: Int, target: String = "127.0.0.1:${server.port}"): List<String> {
        val calls = LinkedBlockingQueue<String>()
        // Every callback lands here and is recorded as name(a,b) from its String arguments; the
        // proxy returns null for every call.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(SrpLoginClient.LoginCallback::class.java)) { _, method, args ->
            args?.filterIsInstance<LoginResult>()?.let { results += it }
            calls += method.name + (args?.filterIsInstance<String>()?.joinToString(",", "(", ")") ?: "")
            null
        } as SrpLoginClient.LoginCallback
        val client = SrpLoginClient()
        client.connect(target, callback)
        client.sendInitialRequest("ann@example.com", "", "phone", "", "", "15", "1", "")
        // Waits up to 30 seconds for each expected callback. A missing one shows as "nothing" in
        // the list instead of hanging the test.
        val made = List(count) { calls.poll(30, TimeUnit.SECONDS) ?: "nothing" }
        // The pause lets stray callbacks arrive. Those are appended after the expected ones, so
        // the equality check catches them.
        Thread.sleep(200)
        client.cancel()
        return made + calls
    }

    private fun response(build: Responses.GenericLoginResponse.Builder.() -> Unit) =
        Responses.GenericLoginResponse.newBuilder().apply(build).build()

    private fun error(code: ErrorCode) =
        response { setError(Responses.ErrorResponse.newBuilder().setCode(code).setMessage("m")) }

    @Test
    fun eachErrorCodeReachesItsCallbackOnceAfterOnErrorWithCode() {
        // OTP_TOKEN_ERROR and OTP_TOKEN_REQUIRED share onOtpTokenRequired. Callbacks that receive
        // the message show it as (m).
        val expected = mapOf(
            ErrorCode.UNKNOWN to "onUnknownStatus", ErrorCode.INVALID_ARGUMENT to "onInvalidArgument",
            ErrorCode.UNAUTHENTICATED to "onUnauthenticated(m)", ErrorCode.OTP_TOKEN_REQUIRED to "onOtpTokenRequired(m)",
            ErrorCode.OTP_TOKEN_ERROR to "onOtpTokenRequired(m)", ErrorCode.THROTTLED to "onThrottled",
            ErrorCode.DELETION_IS_SCHEDULED to "onDeletionScheduled(m)", ErrorCode.APP_OUTDATED to "onAppOutdated(m)",
            ErrorCode.NOT_MIGRATED to "onNotMigrated", ErrorCode.INVALID_PROOF to "onInvalidProof",
            ErrorCode.INVALID_PUBLIC_DATA to "onInvalidPublicData", ErrorCode.INACTIVE_TRIAL to "onInactiveTrial(m)"
        )
        for ((code, callback) in expected) {
            // the stream error that follows an error response is not reported
            answer = { it.onNext(error(code)); it.onError(Status.INTERNAL.asRuntimeException()) }
            // Exactly two callbacks: first the generic onErrorWithCode with code and message, then
            // the code's own callback.
            assertEquals(listOf("onErrorWithCode($code,m)", callback), login(2))
        }
        // A numeric code outside the enum parses as UNRECOGNIZED and reaches onUnrecognized.
        answer = { it.onNext(response { setError(Responses.ErrorResponse.newBuilder().setCodeValue(99).setMessage("m")) }) }
        assertEquals(listOf("onErrorWithCode(UNRECOGNIZED,m)", "onUnrecognized"), login(2))
    }

    @Test
    fun failedStreamsAndEmptyResponsesAreReportedByWhatTheyCarry() {
        // Trailers under grpc-status-details-bin carry an ErrorResponse, and its message is what
        // onStatusDetailsError receives.
        val details = Metadata.Key.of("grpc-status-details-bin",
            ProtoLiteUtils.metadataMarshaller(Responses.ErrorResponse.getDefaultInstance()))
        answer = {
            val trailers = Metadata()
            trailers.put(details, Responses.ErrorResponse.newBuilder().setMessage("details").build())
            it.onError(Status.INTERNAL.asRuntimeException(trailers))
        }
        assertEquals(listOf("onStatusDetailsError(details)"), login(1))

        answer = { it.onError(Status.RESOURCE_EXHAUSTED.asRuntimeException()) }
        // Without details, RESOURCE_EXHAUSTED alone maps to onThrottled.
        assertEquals(listOf("onThrottled"), login(1))

        // A reply that carries neither an error nor a final response gives onUnknownError. The
        // stream error after it is not reported again.
        answer = { it.onNext(response {}); it.onError(Status.INTERNAL.asRuntimeException()) }
        assertEquals(listOf("onUnknownError"), login(1))

        val port = server.port
        // Waiting for termination frees the port first, so nothing answers there and the client
        // reports onUnknownStatus.
        server.shutdownNow().awaitTermination()
        assertEquals(listOf("onUnknownStatus"), login(1, "127.0.0.1:$port"))
    }

    @Test
    fun partsTheAccountLacksBecomeNull() {
        val account = BulkAccountOuterClass.Account.newBuilder().setId(7).setPlanType("Free")
        answer = { it.onNext(response { setFinalResponse(Responses.FinalResponse.newBuilder().setBulkAccount(
            BulkAccountOuterClass.BulkAccount.newBuilder().setAccount(account))) }); it.onCompleted() }
        // Only the callback name is compared; its text arguments are cut off.
        assertEquals("onFinalResponse", login(1).single().substringBefore('('))
        // single() also checks that exactly one LoginResult has been passed so far.
        val bare = results.single()
        assertEquals("Free", bare.account.planType)
        assertNull(bare.trial)
        assertNull(bare.student)
        assertNull(bare.subscription)
        assertNull(bare.team)

        answer = { it.onNext(response { setFinalResponse(Responses.FinalResponse.newBuilder().setBulkAccount(
            BulkAccountOuterClass.BulkAccount.newBuilder().setAccount(account).setTeam(BulkAccountOuterClass.Team.newBuilder()
                .setName("Ops").addTeamPermissions("share").setEncryptionSchema(EncryptionSchema.v5)))) }); it.onCompleted() }
        login(1)
        // The second login appends a second result, so last() picks the team case.
        val team = results.last().team
        // The protobuf enum value v5 comes out as the text "v5" in encryptionVersion.
        assertEquals(listOf("Ops", listOf("share"), "v5"), listOf(team.name, team.permissions, team.encryptionVersion))
    }
}
