/*
 * Two tests. The first runs an embedded Netty server whose route parks each request on a
 * continuation that handleCallback resumes, and sends every resumed result into a channel. Three
 * requests then check that a wrong state is refused without touching the channel, an error query
 * gives a "cancelled" failure and sets isAuthorizationCancelled, and a code query gives the code.
 * The second starts Koin with the OAuth module and in-memory storage, then checks which flow type
 * the factory picks for several base URLs.
 */
package unnamed

import com.welvavex.kmp.core.credentials.SecureStorage
import com.welvavex.kmp.oauth.GenericAuthConfig
import com.welvavex.kmp.oauth.MemoryStorage
import com.welvavex.kmp.oauth.authorizationgrant.AuthorizationGrantFlow
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.oauth.authorizationgrantwithPKCE.AuthorizationGrantWithPKCE
import com.welvavex.kmp.oauth.di.oAuthModule
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.net.HttpURLConnection
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class CallbackRouteTest {
    @Test
    fun callbackChecksTheStateThenReadsTheErrorOrTheCode() = runBlocking {
        // handleCallback is expected to refuse any request whose state is not s1.
        val authorization = Authorization().apply { expectedState = "s1" }
        val results = Channel<Result<RedirectResult>>(Channel.UNLIMITED)
        // Port 0 lets the operating system pick a free port, which is read back from the resolved
        // connector below.
        val server = embeddedServer(Netty, port = 0, host = "127.0.0.1") {
            routing {
                get("/trimbleunityfield") {
                    val route = this
                    // The request waits until handleCallback resumes the continuation. After one
                    // second without a resume this gives null and nothing reaches the channel,
                    // which the final isEmpty assertion relies on.
                    withTimeoutOrNull(1000) {
                        suspendCancellableCoroutine { continuation ->
                            call.application.launch { route.handleCallback(authorization, continuation) }
                        }
                    }?.let { results.send(it) }
                }
            }
        }.start(wait = false)
        val port = server.engine.resolvedConnectors().first().port
        // The blocking HttpURLConnection runs on the IO dispatcher so it does not hold the
        // runBlocking thread; only the status code is returned.
        suspend fun open(query: String) = withContext(Dispatchers.IO) {
            (URI("http://127.0.0.1:$port/trimbleunityfield?$query").toURL().openConnection() as HttpURLConnection).responseCode
        }
        try {
            // A forged state must be answered with 400 and must not mark the authorization as
            // cancelled.
            assertEquals(400, open("state=forged&code=abc"))
            assertFalse(authorization.isAuthorizationCancelled)

            // An error with the right state still answers 200 but resolves the flow as a
            // "cancelled" failure.
            assertEquals(200, open("state=s1&error=access_denied"))
            assertEquals("cancelled", results.receive().exceptionOrNull()?.message)
            assertTrue(authorization.isAuthorizationCancelled)

            // Only this request's code reaches the channel, so a result seen here cannot come from
            // the forged request.
            assertEquals(200, open("state=s1&code=abc"))
            assertEquals(RedirectResult("abc", true), results.receive().getOrNull())
            assertTrue(results.isEmpty, "the forged request resumed nothing")
        } finally {
            // Gives the server 100 ms of grace and at most 1000 ms to shut down.
            server.stop(100, 1000)
        }
    }

    @Test
    fun flowFactoryPicksThePkceFlowForIdentityAndConstructHosts() {
        // The factory resolves its dependencies through Koin, so a SecureStorage must be bound.
        // stopKoin in finally keeps the global context out of other tests.
        startKoin { modules(oAuthModule(), module { single<SecureStorage> { MemoryStorage() } }) }
        try {
            val config = GenericAuthConfig().apply { baseUrl = "https://id.vendor.example" }
            // Setting baseUrl without a trailing slash reads back with one appended.
            assertEquals("https://id.vendor.example/", config.baseUrl)
            assertIs<AuthorizationGrantWithPKCE>(OAuthFlowFactory.getOAuthFlowInterface(config))
            config.baseUrl = "https://eu.e-builder.net/"
            assertIs<AuthorizationGrantWithPKCE>(OAuthFlowFactory.getOAuthFlowInterface(config))
            config.baseUrl = "https://maps.example.org/portal"
            // A host outside the PKCE cases gets the plain authorization grant flow.
            assertIs<AuthorizationGrantFlow>(OAuthFlowFactory.getOAuthFlowInterface(config))
        } finally {
            stopKoin()
        }
    }
}
