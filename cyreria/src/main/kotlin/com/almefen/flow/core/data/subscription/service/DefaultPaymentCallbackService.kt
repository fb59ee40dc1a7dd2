package com.almefen.flow.core.data.subscription.service

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.cio.CIO
import io.ktor.server.cio.CIOApplicationEngine
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.atomicfu.atomic

/**
 * Embedded Ktor HTTP server for payment callbacks on Desktop platforms.
 *
 * Listens on localhost (default port 8080) to receive payment callbacks.
 *
 * ## Architecture
 * - **Ktor Embedded Server**: Lightweight HTTP server embedded in application
 * - **Timeout Handling**: Stops after the given timeout if no callback received
 * - **Graceful Shutdown**: Shuts down after callback or timeout
 *
 * ## Platform
 * Desktop only (JVM platform with Ktor Server CIO engine)
 */
class DefaultPaymentCallbackService(
    private val port: Int = 8080,
    private val host: String = "localhost",
) : PaymentCallbackService,
    Loggeable {
    private var server: EmbeddedServer<CIOApplicationEngine, CIOApplicationEngine.Configuration>? = null
    private val isRunning = atomic(false)
    private var timeoutJob: Job? = null

    /**
     * Start listening for payment callbacks.
     *
     * This launches an embedded HTTP server.
     *
     * @param timeoutMillis How long to wait before giving up
     * @param onPaymentReceived Callback invoked when payment success callback received
     */
    override suspend fun startListening(
        timeoutMillis: Long,
        onPaymentReceived: (sessionId: String) -> Unit,
    ) {
        if (isRunning.value) {
            throw IllegalStateException("Service is already listening")
        }

        withContext(Dispatchers.IO) {
            try {
                // Create callback wrapper that stops the service once a payment arrives
                val wrappedCallback: (String) -> Unit = { sessionId ->
                    onPaymentReceived(sessionId)
                    timeoutJob?.cancel()
                    launch { stopListening() }
                }

                // Create and start embedded server
                server =
                    embeddedServer(CIO, port = port, host = host) {
                        configureRouting(this, wrappedCallback)
                    }.start(wait = false)

                isRunning.value = true
                debug { "Payment callback service listening on http://$host:$port" }

                // Start timeout job
                timeoutJob =
                    launch {
                        delay(timeoutMillis)
                        stopListening()
                    }
            } catch (e: Exception) {
                throw Exception("Failed to start callback service", e)
            }
        }
    }

    /**
     * Stop listening for payment callbacks.
     *
     * Gracefully shuts down the embedded server.
     */
    override suspend fun stopListening() {
        if (!isRunning.value) {
            return
        }

        withContext(Dispatchers.IO) {
            try {
                timeoutJob?.cancel()
                server?.stop(500, 1000)
                server = null
                isRunning.value = false
                debug { "Payment callback service stopped" }
            } catch (e: Exception) {
                error { "Error stopping service: ${e.message}" }
            }
        }
    }

    /**
     * Check if service is currently listening.
     */
    override fun isListening(): Boolean = isRunning.value

    /**
     * Configure HTTP routing for the embedded server.
     *
     * Handles:
     * - GET /payment-success - Payment callback from gateway
     * - GET /health - Health check endpoint
     */
    private fun configureRouting(
        application: Application,
        onPaymentReceived: (String) -> Unit,
    ) {
        application.routing {
            // Payment success callback endpoint
            get("/payment-success") {
                val sessionId = call.request.queryParameters["session_id"]
                if (sessionId != null) {
                    onPaymentReceived(sessionId)
                    // HTML success page
                    call.respondText(
                        "<html><body><h1>Payment successful</h1><p>You can close this window.</p></body></html>",
                        ContentType.Text.Html,
                    )
                } else {
                    call.respondText("Missing session_id", status = HttpStatusCode.BadRequest)
                }
            }

            // Health check endpoint
            get("/health") {
                call.respondText("OK")
            }
        }
    }
}
