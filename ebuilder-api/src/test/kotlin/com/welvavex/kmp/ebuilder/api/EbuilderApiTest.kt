/*
 * Exercises EbuilderApi end to end against an EbuilderStub on a free loopback port, whose clock
 * reads the test's own `now` field. Each test logs in through the `login` helper, which stores the
 * returned user, account and tokens in a CredentialsService backed by a HashMap, so later API
 * calls can use them. The token tests then move `now` past the token lifetime to force the renewal
 * path. The test that starts a workflow chains each response into the next request. The stub is
 * stopped after every test.
 */
package com.welvavex.kmp.ebuilder.api

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.ebuilder.api.models.login.AuthResponse
import com.welvavex.kmp.ebuilder.api.models.workflow.WorkflowInstanceStatus
import com.welvavex.stubs.ebuilder.EbuilderStub
import kotlinx.coroutines.runBlocking
import java.util.Base64
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** EbuilderApi against the e-Builder stand-in on a loopback port. */
class EbuilderApiTest {
    /**
     * The stub's clock lambda reads this field on every call, so changing it moves time for the
     * stub; the tests add 61_000 to pass the 60-second token lifetime, one second beyond it when
     * read as milliseconds.
     */
    private var now = 1_000_000L
    private val stub = EbuilderStub(clock = { now }, tokenLifetimeSeconds = 60)
    /**
     * Port 0 lets the stub pick any free port; the port it returns is put into the base URL below.
     */
    private val port = stub.start(0)
    /**
     * Secrets live only in this map, so nothing is carried from one test instance to another.
     */
    private val credentials = CredentialsService(object : SecureStorage {
        private val values = HashMap<String, String?>()
        override fun get(key: String) = values[key]
        override fun set(key: String, value: String?) { values[key] = value }
        override fun remove(key: String) { values.remove(key) }
    })
    private val api = EbuilderApi(ApiConfiguration("http://127.0.0.1:$port/api/"), credentials)

    /**
     * Without this the stub keeps its port open after the test finishes.
     */
    @AfterTest
    fun stop() = stub.stop()

    /**
     * Returns the parsed login body, which is null if tryCallApi reports a failure. Only on
     * AuthResponse.Success are the user id, the account and all four tokens saved, which the later
     * project and workflow calls depend on.
     */
    private suspend fun login(password: String = "demo"): AuthResponse? {
        // The HTTP Basic header is the Base64 of "user:password", here "demo:demo" unless a
        // password is passed.
        val basic = "Basic " + Base64.getEncoder().encodeToString("demo:$password".toByteArray())
        val auth = tryCallApi { api.login.login(basic, "demo", "ACC-1") }.body()
        if (auth is AuthResponse.Success) {
            credentials.userId = auth.userId
            credentials.accountId = "ACC-1"
            credentials.saveTokens(auth.securityToken, auth.refreshToken, auth.offlineToken, auth.jwt ?: "")
        }
        return auth
    }

    /**
     * With page 1 and the search text "bridge", only P-100 comes back. Starting WT-RFI gives a
     * DRAFT instance with exactly one main section, since single() throws otherwise. Filling every
     * value and sending the "submit" action moves it to ACTIVE, with the actions "answer" and
     * "return" offered next.
     */
    @Test
    fun logsInListsProjectsAndSubmitsAWorkflow() = runBlocking<Unit> {
        assertIs<AuthResponse.Success>(login())
        val projects = tryCallApi { api.project.getProjects("U-1", "ACC-1", 1, "bridge", null) }.body()!!
        assertEquals(listOf("P-100"), projects.map { it.id })

        val started = tryCallApi { api.workflow.startWorkflow("U-1", "P-100", "WT-RFI") }.body()!!
        assertEquals(WorkflowInstanceStatus.DRAFT, started.instanceStatus)
        val section = started.mainSections.single()
        val filled = section.copy(values = section.values.map { it.copy(value = "text for ${it.fieldId}") })
        val submitted = tryCallApi {
            api.workflow.submitWorkflow("U-1", "P-100", started.copy(mainSections = listOf(filled), workflowAction = "submit"))
        }.body()!!
        assertEquals(WorkflowInstanceStatus.ACTIVE, submitted.instanceStatus)
        assertEquals(listOf("answer", "return"), submitted.actions!!.map { it.actionId })
    }

    /**
     * The first call uses a fresh token. After the clock moves 61 s the same call must still
     * succeed: the API renews the security token after the 401 and repeats the request. The
     * unfiltered query returns 3 projects, and the stored security token differs from the first
     * one.
     */
    @Test
    fun expiredSecurityTokenIsRenewedOn401AndTheCallRetried() = runBlocking<Unit> {
        login()
        val first = credentials.securityToken
        assertTrue(tryCallApi { api.project.getProjects("U-1", "ACC-1", null, null, null) }.isSuccessful)
        now += 61_000

        val response = tryCallApi { api.project.getProjects("U-1", "ACC-1", null, null, null) }
        assertEquals(3, response.body()!!.size)
        assertNotEquals(first, credentials.securityToken)
    }

    @Test
    fun failedRenewalLeavesTheCallFailedAndTheTokensAsTheyWere() = runBlocking<Unit> {
        login()
        // Keeps the security token and jwt but stores an unusable refresh and offline token, so
        // the renewal attempted after the 401 cannot succeed.
        credentials.saveTokens(credentials.securityToken!!, "r", "not-an-offline-token", credentials.jwt!!)
        val stale = credentials.securityToken
        now += 61_000

        assertFalse(tryCallApi { api.project.getProjects("U-1", "ACC-1", null, null, null) }.isSuccessful)
        // A failed renewal must not overwrite the stored security token.
        assertEquals(stale, credentials.securityToken)
    }

    /**
     * Even with a wrong password, the login body must still parse as AuthResponse.AuthError
     * carrying code 401.
     */
    @Test
    fun wrongPasswordGivesTheAuthErrorDespiteTheAppendedHtml() = runBlocking<Unit> {
        val error = assertIs<AuthResponse.AuthError>(login(password = "wrong"))
        assertEquals(401, error.code)
    }
}
