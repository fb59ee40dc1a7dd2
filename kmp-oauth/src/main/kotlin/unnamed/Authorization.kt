/*
 * Performs the desktop authorization-code step: it opens the system browser at the authorization
 * URL and runs a local Netty server to receive the redirect. It then polls until a redirect result
 * arrives, the user cancels, or two minutes pass. Cancellation reaches it through a collector on
 * OAuthProgress.progressFlow started in init, which sets isAuthorizationCancelled. expectedState
 * is taken from the URL's state parameter before the server starts, so the route handlers, which
 * are given this instance, can read it. The result is either the redirect result or a failure with
 * the message "cancelled".
 */
package unnamed

import com.welvavex.kmp.oauth.AuthorizationInterface
import com.welvavex.kmp.oauth.OAuthEvents
import com.welvavex.kmp.oauth.OAuthProgress
import com.welvavex.kmp.oauth.authorizationgrant.RedirectResult
import com.welvavex.kmp.util.errorLog
import com.welvavex.kmp.util.info
import io.ktor.http.HttpStatusCode
import io.ktor.server.engine.embeddedServer
import io.ktor.server.engine.stop
import io.ktor.server.netty.Netty
import io.ktor.server.netty.NettyApplicationEngine
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import java.awt.Desktop
import java.io.IOException
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class Authorization : AuthorizationInterface {
    /**
     * This scope is never cancelled, so the progress collector started in init runs for as long as
     * the instance lives.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    internal var isAuthorizationCancelled: Boolean = false
    internal var expectedState: String? = null

    init {
        scope.launch {
            OAuthProgress.progressFlow.collect {
                if (it is OAuthEvents.LoginCancelledByUser) isAuthorizationCancelled = true
            }
        }
    }

    override suspend fun getAuthorizationCode(baseUrl: String, redirectUri: String): Result<RedirectResult> {
        OAuthProgress.emitOAuthEvent(OAuthEvents.AuthenticationInProgress)
        return waitForCallback(baseUrl)
    }

    /**
     * Reads the raw query so that an encoded "&" inside a value does not split it, then decodes
     * only the state value. For example, "...?x=1&state=a%20b" gives "a b". The result is null if
     * the URL does not parse or has no state.
     */
    private fun stateOf(baseUrl: String): String? =
        runCatching { URI(baseUrl).rawQuery }.getOrNull()
            ?.split('&')
            ?.firstOrNull { it.startsWith("state=") }
            ?.let { URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private suspend fun waitForCallback(baseUrl: String): Result<RedirectResult> {
        var server: NettyApplicationEngine? = null
        var response: Result<RedirectResult>? = null
        expectedState = stateOf(baseUrl)
        // Local server that receives the OAuth redirect from the browser
        val asyncJob = CoroutineScope(Dispatchers.IO).launch {
            // Suspends until a route handler resumes the continuation, and the handler's result
            // lands in response for the polling loop to see.
            response = suspendCancellableCoroutine { continuation ->
                server = embeddedServer(Netty, port = 61106) {
                    routing {
                        get("/trimbleunityfield") {
                            handleCallback(this@Authorization, continuation)
                        }

                        get("/trimbleunityfield/integration_exchange_request_successful/") {
                            handleIntegration(continuation)
                        }
                    }
                }.start(wait = false).engine
            }
            // Runs only when the continuation was resumed. If the job is cancelled, it ends at the
            // suspension point and this stop is skipped.
            server?.stop(1, 5, TimeUnit.SECONDS)
        }
        var browserLaunched = false
        withContext(Dispatchers.IO) {
            // Reset before opening the browser so that a cancellation from an earlier attempt does
            // not end this one at once.
            isAuthorizationCancelled = false
            try {
                Desktop.getDesktop().browse(URI(baseUrl))
                browserLaunched = true
            } catch (exception: Exception) {
                // IOException, or no browser on this desktop (UnsupportedOperationException, HeadlessException)
                errorLog("Failed to open browser at url: $baseUrl", exception)
            }
        }
        if (browserLaunched) {
            // Poll for up to two minutes until a redirect arrives or the login is cancelled
            val timeOutStartTime: Instant = Clock.System.now()
            // Elapsed time is compared in whole epoch seconds and checked every 500 ms. The loop
            // stops at 120 seconds, when a response arrives, or when cancellation is flagged.
            while (Clock.System.now().epochSeconds - timeOutStartTime.epochSeconds < 120 && response == null && !isAuthorizationCancelled) {
                delay(500)
            }
        }
        return response?.also {
            bringWindowToFront?.invoke()
        } ?: run {
            // Cancelling and joining ends the pending suspension, and the server is stopped here
            // because the stop inside the job did not run.
            asyncJob.cancel()
            asyncJob.join()
            server?.stop(1, 5, TimeUnit.SECONDS)
            // The PKCE tests expect a failure with this message to end as CANCELLED and any other
            // failure as FAILURE.
            Result.failure(Exception("cancelled"))
        }
    }
}
