package com.almefen.flow.core.data.subscription.payment

import com.almefen.flow.core.domain.logging.Loggeable
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.subscription.PaymentCallbackResult
import com.almefen.flow.core.domain.subscription.PaymentCallbackService
import com.almefen.flow.core.domain.subscription.PaymentProvider
import com.almefen.flow.core.domain.subscription.ProcessPaymentUseCase
import com.almefen.flow.core.domain.subscription.repository.SubscriptionRepository
import java.awt.Desktop
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/**
 * Pays through the checkout page of the backend's subscription functions: the page opens in the
 * browser, and this machine's callback listener (localhost:8080) waits for the browser to come
 * back. Plan changes, cancelling and reactivating go to the same functions.
 */
class CheckoutPaymentProvider(
    private val subscriptionRepository: SubscriptionRepository,
    private val callbackService: PaymentCallbackService,
    private val openInBrowser: (String) -> Unit = ::browse,
) : PaymentProvider, Loggeable {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _paymentResult = MutableSharedFlow<PaymentCallbackResult>(extraBufferCapacity = 1)
    override val paymentResult: SharedFlow<PaymentCallbackResult> = _paymentResult.asSharedFlow()
    private var waiting: Job? = null

    override suspend fun initiateCheckout(planId: String, billingCycle: BillingCycle, userId: String): kotlin.Result<Unit> =
        subscriptionRepository.createCheckoutSession(planId, billingCycle, SUCCESS_URL, CANCEL_URL).mapCatching { session ->
            waiting?.cancel()
            waiting = scope.launch { _paymentResult.emit(ProcessPaymentUseCase(callbackService)()) }
            // Without a browser nothing can come back: stop listening at once.
            runCatching { openInBrowser(session.url) }.onFailure { waiting?.cancel() }.getOrThrow()
        }

    override suspend fun changePlan(planId: String, billingCycle: BillingCycle, userId: String): kotlin.Result<Unit> =
        subscriptionRepository.changePlan(planId, billingCycle)

    override suspend fun cancelSubscription(): kotlin.Result<Unit> = subscriptionRepository.cancelSubscription()

    override suspend fun reactivateSubscription(): kotlin.Result<Unit> = subscriptionRepository.reactivateSubscription()

    override fun onPaymentCallback(sessionId: String) {
        waiting?.cancel()
        _paymentResult.tryEmit(PaymentCallbackResult.Success(sessionId))
    }

    companion object {
        const val ID = "checkout"
        private const val CALLBACK = "http://localhost:8080"
        const val SUCCESS_URL = "$CALLBACK/payment-success?session_id={CHECKOUT_SESSION_ID}"
        /** The listener has no cancel route: this page answers, and the wait ends at its timeout. */
        const val CANCEL_URL = "$CALLBACK/health"

        private fun browse(url: String) {
            check(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) { "No browser to open $url" }
            Desktop.getDesktop().browse(URI(url))
        }
    }
}
