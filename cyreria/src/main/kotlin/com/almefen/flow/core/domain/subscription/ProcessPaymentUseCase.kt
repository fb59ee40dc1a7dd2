package com.almefen.flow.core.domain.subscription

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits for the browser to come back from the payment page. The listener is always stopped when
 * this returns.
 */
class ProcessPaymentUseCase(
    private val callbackService: PaymentCallbackService,
) {
    suspend operator fun invoke(timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS): PaymentCallbackResult {
        val sessionId = CompletableDeferred<String>()
        return try {
            callbackService.startListening(timeoutMillis) { id -> sessionId.complete(id) }
            withTimeoutOrNull(timeoutMillis) { sessionId.await() }
                ?.let { PaymentCallbackResult.Success(it) }
                ?: PaymentCallbackResult.Timeout
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            PaymentCallbackResult.Error(e.message ?: "Payment callback failed")
        } finally {
            // Also when the wait is cancelled (a new checkout, or the screen closed): stopping suspends.
            withContext(NonCancellable) { if (callbackService.isListening()) callbackService.stopListening() }
        }
    }

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 10 * 60 * 1000L
    }
}
