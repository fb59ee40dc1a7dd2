package com.almefen.flow.core.domain.subscription

/**
 * How a checkout ended, as seen from this machine.
 */
sealed interface PaymentCallbackResult {
    data class Success(val sessionId: String) : PaymentCallbackResult

    data class Error(val message: String) : PaymentCallbackResult

    data object Cancelled : PaymentCallbackResult

    data object Timeout : PaymentCallbackResult
}
