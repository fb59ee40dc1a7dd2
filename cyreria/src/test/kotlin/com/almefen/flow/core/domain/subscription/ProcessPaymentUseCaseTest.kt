/*
 * Checks ProcessPaymentUseCase against a hand-written PaymentCallbackService. A reported session
 * id yields Success and none yields Timeout, and in both cases the listener is stopped afterwards.
 * A listener that throws on start yields Error carrying the exception's message.
 */
package com.almefen.flow.core.domain.subscription

import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ProcessPaymentUseCaseTest {
    /**
     * Calls back before startListening returns whenever sessionId is set, and never calls back
     * when it is null. With startFails it throws before listening is set.
     */
    private class Callbacks(private val sessionId: String?, private val startFails: Boolean = false) : PaymentCallbackService {
        private var listening = false
        override suspend fun startListening(timeoutMillis: Long, onPaymentReceived: (sessionId: String) -> Unit) {
            if (startFails) throw IllegalStateException("port in use")
            listening = true
            sessionId?.let(onPaymentReceived)
        }
        override suspend fun stopListening() {
            listening = false
        }
        override fun isListening() = listening
    }

    @Test
    fun `the returning browser's session id completes the payment and the listener stops`() = runBlocking {
        val callbacks = Callbacks("cs_123")

        assertEquals(PaymentCallbackResult.Success("cs_123"), ProcessPaymentUseCase(callbacks)(timeoutMillis = 1_000))
        assertFalse(callbacks.isListening())
    }

    @Test
    fun `no callback in time is a timeout, a listener that cannot start an error`() = runBlocking {
        val silent = Callbacks(sessionId = null)

        assertEquals(PaymentCallbackResult.Timeout, ProcessPaymentUseCase(silent)(timeoutMillis = 50))
        assertFalse(silent.isListening())
        assertEquals(PaymentCallbackResult.Error("port in use"), ProcessPaymentUseCase(Callbacks(null, startFails = true))(50))
    }
}
