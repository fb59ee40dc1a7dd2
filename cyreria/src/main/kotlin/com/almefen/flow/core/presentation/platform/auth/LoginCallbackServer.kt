package com.almefen.flow.core.presentation.platform.auth

import com.almefen.flow.core.data.network.LoginRedirectHtml
import io.ktor.http.ContentType
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.uri
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.runBlocking

/**
 * This machine's end of a mailed login link (password recovery), as the payment and Google sign-in
 * callbacks have theirs: a link sent with [listen]'s address as its redirect comes back here from
 * the browser, and [listen]'s callback gets it as `http://127.0.0.1:<port>/#<session>`. The
 * session travels in the URL fragment, which a browser keeps to itself, so the page at `/` moves it
 * into the query of `/callback`. One link is awaited at a time, until it arrives or 15 minutes pass.
 */
class LoginCallbackServer {
    private var server: EmbeddedServer<*, *>? = null

    /** Starts listening (ending an earlier wait) and returns the address to send as the redirect. */
    @Synchronized
    fun listen(onLink: (String) -> Unit): String {
        stop()
        lateinit var address: String
        val started = embeddedServer(CIO, port = 0, host = "127.0.0.1") {
            routing {
                get("/") {
                    call.respondText(
                        "<html><body><script>if (location.hash.length > 1) " +
                            "location.replace('/callback?' + location.hash.substring(1))</script>" +
                            "<p>Waiting for the sign-in link…</p></body></html>",
                        ContentType.Text.Html,
                    )
                }
                get("/callback") {
                    onLink(address + "#" + call.request.uri.substringAfter('?', ""))
                    call.respondText(LoginRedirectHtml.content, ContentType.Text.Html)
                    Thread { stop() }.start()
                }
            }
        }.start(wait = false)
        val port = runBlocking { started.engine.resolvedConnectors().first().port }
        address = "http://127.0.0.1:$port/"
        server = started
        Thread {
            Thread.sleep(TIMEOUT_MILLIS)
            synchronized(this) { if (server === started) stop() }
        }.apply { isDaemon = true }.start()
        return address
    }

    @Synchronized
    fun stop() {
        server?.stop(100, 500)
        server = null
    }

    private companion object {
        const val TIMEOUT_MILLIS = 15 * 60 * 1000L
    }
}
