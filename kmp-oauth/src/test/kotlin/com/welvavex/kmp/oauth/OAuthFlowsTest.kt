package com.welvavex.kmp.oauth

import com.welvavex.kmp.core.credentials.CredentialsService
import com.welvavex.kmp.oauth.authorizationgrant.AuthenticationStatus
import com.welvavex.kmp.oauth.authorizationgrant.AuthorizationGrantFlow
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import com.welvavex.kmp.oauth.crypto.encodeForPKCE
import com.welvavex.kmp.oauth.crypto.s256
import com.welvavex.kmp.oauth.crypto.secureRandomBytes
import com.welvavex.stubs.oauth.OAuthServer
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.time.Clock
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import unnamed.TokenStore
import unnamed.tokenStoreForMap
import unnamed.tokenStoreWithKey

class OAuthFlowsTest {
    private val server = OAuthServer()
    private val storage = MemoryStorage()
    private val credentials = CredentialsService(storage)
    private val browser = Browser()
    /**
     * tokenStoreKey chooses which stored entry the flow reads and writes. clientId is expected in
     * the authorize URL as client_id.
     */
    private val config = GenericAuthConfig().apply { tokenStoreKey = TID_OAUTH_STORAGE_KEY; clientId = "field-app" }

    @BeforeTest
    fun start() {
        server.start()
        // The server's URL is known only after start, so the config is pointed at it here rather
        // than at construction.
        config.baseUrl = server.baseUrl
    }

    @AfterTest
    fun stop() = server.stop()

    /**
     * Each call builds a new flow over the same credentials and config, so anything carried
     * between calls has to go through storage.
     */
    private fun pkceFlow(authorization: AuthorizationInterface = browser) =
        AuthorizationGrantWithPKCE(authorization, credentials, config)

    private fun stored() = credentials.tokenStoreWithKey(config.tokenStoreKey)

    /**
     * Stores the same token with an expiry of one second after the epoch, so the next check treats
     * it as expired.
     */
    private fun expire() = credentials.persistOAuthToken(
        Json.encodeToString(TokenStore.serializer(), stored()!!.copy(accessTokenExpiry = "1")), config.tokenStoreKey
    )

    @Test
    fun pkceChallengeIsBase64UrlOfSha256() {
        // RFC 7636, appendix B.
        assertEquals(
            "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM",
            "dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk".s256().encodeForPKCE()
        )
        // 32 random bytes are 256 bits, which at 6 bits per character is 43 characters without
        // padding. The regex confirms that no "+", "/" or "=" appears.
        val verifier = secureRandomBytes().encodeForPKCE()
        assertTrue(verifier.matches(Regex("[A-Za-z0-9_-]{43}")), verifier)
    }

    @Test
    fun pkceLoginExchangesTheCodeAndStoresTheToken() = runBlocking {
        val response = pkceFlow().authenticate { _, _ -> }

        assertEquals(AuthenticationStatus.SUCCESS, response.status)
        assertEquals(mapOf("username" to "Field User"), response.data)
        assertTrue(browser.opened.single().startsWith("${server.baseUrl}oauth/authorize?client_id=field-app"))
        val token = assertNotNull(stored())
        // The stored expiry is expected to be 30 seconds short of the server's lifetime. For
        // example, with now at 1000 and a lifetime of 3600, expected is 4570 and anything from
        // 4565 to 4570 passes, which allows for time spent before this line.
        val expectedExpiry = Clock.System.now().epochSeconds - 30 + server.accessTokenLifetimeSeconds
        assertTrue(token.accessTokenExpiry.toLong() in expectedExpiry - 5..expectedExpiry, token.accessTokenExpiry)
        assertNotNull(token.refreshToken)
        assertNotNull(token.codeVerifier)
        assertNotNull(credentials.oAuthIdToken)
        assertEquals("Field User", credentials.oAuthUserName)
    }

    @Test
    fun refusedOrBrokenAuthorizationIsCancelledOrFailed() = runBlocking {
        // answering() supplies an authorization that returns the given result instead of opening a
        // browser.
        val refused = pkceFlow(answering(Result.failure(Exception("cancelled")))).authenticate { _, _ -> }
        assertEquals(AuthenticationStatus.CANCELLED, refused.status)

        val broken = pkceFlow(answering(Result.failure(Exception("network")))).authenticate { _, _ -> }
        assertEquals(AuthenticationStatus.FAILURE, broken.status)

        // A code the server never issued: the exchange is refused and nothing is stored.
        pkceFlow(answering(Result.success(RedirectResult("forged", true)))).authenticate { _, _ -> }
        // The forged code leads to no stored token and no user name.
        assertNull(stored())
        assertNull(credentials.oAuthUserName)
    }

    @Test
    fun expiredTokenIsRefreshedWithTheStoredVerifier() = runBlocking {
        pkceFlow().authenticate { _, _ -> }
        val first = stored()!!

        pkceFlow().checkAndRefreshAccessToken()
        // A token that has not expired is kept exactly as stored, with no request to the server.
        assertEquals(first, stored(), "a token that has not expired is kept")

        // Each refresh proves the verifier stored by the exchange before it.
        repeat(2) {
            val before = stored()!!
            expire()
            pkceFlow().checkAndRefreshAccessToken()
            val after = stored()!!
            assertNotEquals(before.accessToken, after.accessToken)
            // Each refresh stores a new verifier, so the next refresh has to use the one written
            // by the refresh before it.
            assertNotEquals(before.codeVerifier, after.codeVerifier)
            assertTrue(after.accessTokenExpiry.toLong() > Clock.System.now().epochSeconds)
        }
        // Exactly two refresh_token requests reached the server, so the check on a still-valid
        // token sent none.
        assertEquals(2, server.tokenRequests["refresh_token"])
    }

    @Test
    fun refusedRefreshLeavesTheStoredToken() = runBlocking {
        pkceFlow().authenticate { _, _ -> }
        // The token is both expired and holds a refresh token the server does not know, so the
        // refresh is attempted and refused.
        val forged = stored()!!.copy(refreshToken = "unknown", accessTokenExpiry = "1")
        credentials.persistOAuthToken(Json.encodeToString(TokenStore.serializer(), forged), config.tokenStoreKey)

        pkceFlow().checkAndRefreshAccessToken()

        // After the refusal the store holds the forged token unchanged.
        assertEquals(forged, stored())
    }

    @Test
    fun integrationIsGrantedOnceThenItsTokenGoesToTheMapStore() = runBlocking {
        pkceFlow().authenticate { _, _ -> }
        // The integration name is set on the shared config after sign-in, and the authorize URL is
        // expected to carry it as integration_name.
        config.integrationName = "maps"

        val response = pkceFlow().authenticateIntegrations("maps")

        assertEquals(AuthenticationStatus.SUCCESS, response.status)
        assertTrue(browser.opened.last().startsWith("${server.baseUrl}integrations/authorize?integration_name=maps"))
        assertNotNull(credentials.tokenStoreForMap()?.accessToken)
        // Granted now: the next call needs no browser.
        val opened = browser.opened.size
        assertEquals(AuthenticationStatus.SUCCESS, pkceFlow().authenticateIntegrations("maps").status)
        assertEquals(opened, browser.opened.size)
    }

    @Test
    fun logoutEndsTheServerSessionAndClearsTheStore() = runBlocking {
        pkceFlow().authenticate { _, _ -> }
        val idToken = credentials.oAuthIdToken!!

        pkceFlow().logout()

        // The server received exactly the stored id token on logout.
        assertEquals(setOf(idToken), server.loggedOut)
        assertNull(stored())
        assertNull(credentials.oAuthUserName)
        assertNull(credentials.oAuthIdToken)
        // Logout resets config.baseUrl to "/", which is why the next step sets it again before
        // signing in.
        assertEquals("/", config.baseUrl)

        // Offline, nothing is sent.
        config.baseUrl = server.baseUrl
        pkceFlow().authenticate { _, _ -> }
        // An offline logout still clears the store, but the server's count stays at one.
        pkceFlow().logout(isOffline = true)
        assertEquals(1, server.loggedOut.size)
        assertNull(stored())
    }

    @Test
    fun logoutKeepsTheIdTokenOutOfTheLog() = runBlocking {
        pkceFlow().authenticate { _, _ -> }
        val idToken = credentials.oAuthIdToken!!
        val log = java.io.ByteArrayOutputStream()
        val out = System.out
        // Captures System.out with autoflush, and the finally block restores it even if logout
        // throws.
        System.setOut(java.io.PrintStream(log, true))
        try { pkceFlow().logout() } finally { System.setOut(out) }

        assertEquals(setOf(idToken), server.loggedOut)
        assertTrue(idToken !in log.toString(), log.toString())
    }

    @Test
    fun authorizationCodeFlowReusesAValidTokenAndOtherwiseSignsIn() = runBlocking {
        val mapConfig = GenericAuthConfig().apply { tokenStoreKey = OAUTH_STORAGE_KEY; clientId = "maps-app"; baseUrl = server.baseUrl }
        // Uses OAUTH_STORAGE_KEY and its own client id, so this token is kept apart from the PKCE
        // store.
        val flow = AuthorizationGrantFlow(browser, credentials, mapConfig, true)

        val signedIn = flow.authenticate { _, _ -> }
        assertEquals(AuthenticationStatus.SUCCESS, signedIn.status)
        assertTrue(browser.opened.single().startsWith("${server.baseUrl}sharing/rest/oauth2/authorize?"))
        val token = credentials.tokenStoreWithKey(OAUTH_STORAGE_KEY)!!
        // The same token is also readable through the map store.
        assertEquals(token, credentials.tokenStoreForMap(), "the map store gets the same token")

        // Still valid: no second trip to the browser.
        assertEquals(AuthenticationStatus.SUCCESS, flow.authenticate { _, _ -> }.status)
        assertEquals(1, browser.opened.size)

        credentials.persistOAuthToken(Json.encodeToString(TokenStore.serializer(), token.copy(accessTokenExpiry = "1")), OAUTH_STORAGE_KEY)
        // The forced expiry makes this call refresh the token.
        flow.checkAndRefreshAccessToken()
        val refreshed = credentials.tokenStoreWithKey(OAUTH_STORAGE_KEY)!!
        assertNotEquals(token.accessToken, refreshed.accessToken)
        // The refresh here replaces the access token but keeps the refresh token.
        assertEquals(token.refreshToken, refreshed.refreshToken)
    }
}
