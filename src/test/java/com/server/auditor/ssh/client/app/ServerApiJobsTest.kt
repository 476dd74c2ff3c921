/*
 * Runs three API repositories (SRP migration, team invites and e-mail change) against an ApiServer
 * on the local machine. It checks how each one turns server refusals, throttling, wrong keys and
 * an unreachable server into its result type. Before each test the server starts with one account,
 * its URL is written to secure storage under api_server_url, and that account's API key is stored
 * as the signed-in key. Each helper wraps one repository call in runBlocking, so the test sees the
 * finished result. The account object is shared with the server state, so tests change it directly
 * to set up cases.
 */
package com.server.auditor.ssh.client.app

import android.util.Base64
import com.server.auditor.ssh.client.app.t.MigrateToNewCryptoWithPasswordRepo.SrpMigrationResult
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository.InviteResult
import com.server.auditor.ssh.client.repositories.username.ChangeUsernameApiRepo
import com.server.auditor.ssh.client.repositories.username.ChangeUsernameApiRepo.ChangeEmailResult
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.api.models.srp.SrpMigrationOldPasswordRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import replacement.ApiServer
import replacement.ApiState

/** The jobs that reach the API server, run against the replacement server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class ServerApiJobsTest {
    private lateinit var server: ApiServer
    private lateinit var account: ApiState.Account
    /**
     * Fixed salt bytes, sent Base64-encoded with every migration request.
     */
    private val srpSalt = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8)

    @Before
    fun startServer() {
        server = ApiServer.start(0, "ann@example.com", "old password")
        account = server.state.accountByEmail("ann@example.com")
        // Done before any request, so the repositories below reach this test's server and not
        // another address.
        TermiusStorage.getInstance().sensitiveKeyValueRepository.edit()
            .putString("api_server_url", server.url()).commit()
        signIn(account.apiKey)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Keeps the account's email and salts but uses the given key, so a test can swap in a key the
     * server doesn't know.
     */
    private fun signIn(key: String) =
        TermiusStorage.getInstance().setApiKey(ApiKey(account.email, key, account.salt, account.hmacSalt))

    private fun migrate(securityToken: String) = runBlocking {
        ServiceLocator2.getMigrateToNewCryptoWithPasswordRepo().migrateToNewCrypto(
            SrpMigrationOldPasswordRequest(securityToken, "0a1b2c", Base64.encodeToString(srpSalt, Base64.DEFAULT))
        )
    }

    private fun invite(email: String) = runBlocking {
        InviteTeamMemberApiRepository(ServiceLocator2.getApiKeyHolder(), ServiceLocator2.getBackgroundDispatcher())
            .sendInviteTeamMember(email, "Ops", "Member")
    }

    private fun changeEmail(email: String, securityToken: String, otp: String = "") = runBlocking {
        ChangeUsernameApiRepo(ServiceLocator2.getApiKeyHolder(), ServiceLocator2.getBackgroundDispatcher())
            .changeEmail(email, securityToken, otp)
    }

    @Test
    fun refusedSecurityTokensAreBadRequestsUntilTheyAreThrottled() {
        val refused = migrate("not-a-token") as SrpMigrationResult.BadRequest
        assertEquals(listOf("Token is invalid."), refused.reason.securityToken)
        // With N failures allowed, the one refusal above plus N − 1 here makes N. The next request
        // is therefore throttled, even though its token is freshly issued and valid.
        repeat(ApiState.MAX_FAILURES - 1) { migrate("not-a-token") }
        val throttled = migrate(server.state.issueSecurityToken(account)) as SrpMigrationResult.ThrottlingError
        assertTrue(throttled.seconds in 1..ApiState.LOCK_SECONDS)
        // A still-null verifier shows that the throttled request changed nothing on the account.
        assertNull(account.srpVerifier)
    }

    @Test
    fun migrationIsRefusedToAWrongKeyAndToAMigratedAccount() {
        signIn("wrong key")
        assertEquals(SrpMigrationResult.Unauthorized, migrate(server.state.issueSecurityToken(account)))
        signIn(account.apiKey)
        // Any non-null verifier marks the account as already migrated, and the server answers that
        // with Forbidden.
        account.srpVerifier = "ff"
        assertEquals(SrpMigrationResult.Forbidden, migrate(server.state.issueSecurityToken(account)))
    }

    @Test
    fun refusedInvitesFailWithTheServersMessage() {
        // The account owns no team yet, so the server's refusal text mentions the team owner.
        assertTrue((invite("bob@example.com") as InviteResult.Failed).error.contains("team owner"))
        server.state.createTeam(account, "Ops")
        // Once the team exists, a malformed address is refused with a message that names the email
        // field.
        assertTrue((invite("not an email") as InviteResult.Failed).error.contains("\"email\""))
        TermiusStorage.getInstance().setApiKey(null)
        // Without a stored API key, the invite fails with an empty message rather than one from
        // the server.
        assertEquals(InviteResult.Failed(""), invite("bob@example.com"))
    }

    @Test
    fun emailChangeReportsFieldErrorsAndAWrongKey() {
        server.state.createAccount("bob@example.com", "secret")
        val token = server.state.issueSecurityToken(account)
        // A taken email fills only the email error. The bad token below fills only the token
        // error.
        assertEquals(ChangeEmailResult.BadRequestError("This email is already in use.", null), changeEmail("bob@example.com", token))
        assertEquals(ChangeEmailResult.BadRequestError(null, "Token is invalid."), changeEmail("ann@example.org", "not-a-token"))
        signIn("wrong key")
        // A key the server doesn't accept gives Unauthorized, even with a token the server issued.
        assertEquals(ChangeEmailResult.Unauthorized, changeEmail("ann@example.org", token))
    }

    @Test
    fun unreachableServerIsANetworkError() {
        val token = server.state.issueSecurityToken(account)
        server.stop()
        assertEquals(SrpMigrationResult.NetworkError, migrate(token))
        // The invite repository reports an unreachable server as Empty, not as a failure with a
        // message.
        assertEquals(InviteResult.Empty, invite("bob@example.com"))
        assertEquals(ChangeEmailResult.NetworkError, changeEmail("ann@example.org", token))
    }
}
