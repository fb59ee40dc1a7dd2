package com.almefen.flow.core.domain.subscription

/**
 * Waits on this machine for the payment page to send the browser back after checkout.
 */
interface PaymentCallbackService {
    /** Calls [onPaymentReceived] with the checkout session id; gives up after [timeoutMillis]. */
    suspend fun startListening(timeoutMillis: Long, onPaymentReceived: (sessionId: String) -> Unit)

    suspend fun stopListening()

    fun isListening(): Boolean
}
