/*
 * Runs DefaultPaymentCallbackService on a free local port and drives it through
 * ProcessPaymentUseCase. A first checkout is cancelled while its listener is up and must release
 * the listener. A second checkout then receives a browser request to the payment-success path and
 * returns the session id from it.
 */
package com.almefen.flow.core.data.subscription

import com.almefen.flow.core.data.subscription.service.DefaultPaymentCallbackService
import com.almefen.flow.core.domain.subscription.PaymentCallbackResult
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.jobs.awaitTrue
import com.almefen.flow.jobs.browse
import com.almefen.flow.jobs.freePort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/** The payment callback listener on this machine, as a checkout waits on it. */
class PaymentCallbackTest {
    private val port = freePort()
    private val service = DefaultPaymentCallbackService(port = port)

    @Test
    fun `a checkout given up frees the listener, and the next one hears the browser come back`() = runBlocking<Unit> {
        val abandoned = launch(Dispatchers.IO) { ProcessPaymentUseCase(service)(5_000) }
        // Waits until the first use case has opened the listener, so the cancel below hits a live
        // listener.
        awaitTrue { service.isListening() }
        abandoned.cancelAndJoin()
        assertFalse(service.isListening())

        val next = async(Dispatchers.IO) { ProcessPaymentUseCase(service)(5_000) }
        // Requests are retried until one succeeds, which happens only once the second listener
        // accepts connections; session_id cs_2 becomes the Success value.
        awaitTrue { runCatching { browse("http://localhost:$port/payment-success?session_id=cs_2") }.isSuccess }
        assertEquals(PaymentCallbackResult.Success("cs_2"), next.await())
    }
}
