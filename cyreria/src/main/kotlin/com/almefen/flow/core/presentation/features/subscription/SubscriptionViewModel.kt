/*
 * Runs a subscription screen: it loads plans and the current subscription, tracks which plan and
 * billing cycle are selected, and carries out checkout, plan change, cancellation and reactivation
 * through a PaymentProvider. The UI sends SubscriptionEvent values to onEvent. Screen data is
 * exposed as a StateFlow, and one-shot messages go out on a SharedFlow. A provider becomes usable
 * only through setActiveProvider, which also starts collecting its paymentResult; those results
 * are acted on only while startCheckout has isWaitingForPayment set. Each successful change emits
 * SubscriptionChanged on the event bus and reloads plans, and any SubscriptionChanged seen on the
 * bus also triggers a reload.
 */
package com.almefen.flow.core.presentation.features.subscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.almefen.flow.core.domain.auth.usecases.GetUserIdUseCase
import com.almefen.flow.core.domain.events.EventBus
import com.almefen.flow.core.domain.events.SubscriptionChanged
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.domain.models.SubscriptionPlan
import com.almefen.flow.core.domain.models.SubscriptionStatus
import com.almefen.flow.core.domain.subscription.PaymentCallbackResult
import com.almefen.flow.core.domain.subscription.PaymentProvider
import com.almefen.flow.core.domain.subscription.PaymentProviderFactory
import com.almefen.flow.core.domain.subscription.PaymentProviderOption
import com.almefen.flow.core.domain.subscription.usecase.GetCurrentSubscriptionUseCase
import com.almefen.flow.core.domain.values.SubscriptionError
import com.almefen.flow.core.domain.values.getOrNull
import com.almefen.flow.core.presentation.errors.ErrorHandlingFactory
import com.almefen.flow.core.presentation.errors.ErrorReporter

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * errorHandlingFactory is not kept as a field; it is used once, to build errorHandler for the
 * coroutines that launch with it.
 */
class SubscriptionViewModel(
    private val providerFactory: PaymentProviderFactory,
    private val getCurrentSubscriptionUseCase: GetCurrentSubscriptionUseCase,
    private val getUserIdUseCase: GetUserIdUseCase,
    private val eventBus: EventBus,
    private val errorReporter: ErrorReporter,
    errorHandlingFactory: ErrorHandlingFactory,
) : ViewModel() {

    /**
     * The provider every payment action goes through. While it is null, checkout, plan change,
     * cancel and reactivate return before calling any provider.
     */
    private var activeProvider: PaymentProvider? = null
    /**
     * Collects activeProvider's paymentResult. It is replaced on each activation, so results from
     * only one provider are observed at a time.
     */
    private var providerObserverJob: Job? = null

    private val _state = MutableStateFlow(SubscriptionState())
    val state = _state.asStateFlow()

    /**
     * A MutableSharedFlow() has no replay, so an effect emitted while nothing collects is dropped
     * rather than delivered later.
     */
    private val _effect = MutableSharedFlow<SubscriptionEffect>()
    val effect = _effect.asSharedFlow()

    private val errorHandler = errorHandlingFactory.handler()
    /**
     * Holds the current checkout; startCheckout cancels it before launching a new one, so only one
     * checkout runs.
     */
    private var paymentJob: Job? = null
    /**
     * Lets loadPlans ignore calls while a load is still running, so overlapping reload triggers
     * collapse into one.
     */
    private var loadPlansJob: Job? = null

    init {
        // Initialize with available providers
        val options = providerFactory.getAvailableProviders()
        // Providers are stored before any load so initiateNewSubscription can decide between the
        // picker and a direct checkout even before plans arrive.
        _state.update { it.copy(availableProviders = options) }

        // Auto-select if there's only one provider
        if (options.size == 1) {
            // With exactly one option there is nothing to pick, so it is activated at once and its
            // payment results are observed before any checkout starts.
            setActiveProvider(options.first())
        }

        observeEventBus()
    }

    override fun onCleared() {
        super.onCleared()
        paymentJob?.cancel()
        providerObserverJob?.cancel()
    }

    @Suppress("CyclomaticComplexMethod", "LongMethod")
    fun onEvent(event: SubscriptionEvent) {
        // Every branch delegates to a private handler; results reach the UI only through state and
        // effect, never as a return value.
        when (event) {
            SubscriptionEvent.LoadPlans -> loadPlans()
            is SubscriptionEvent.SelectPlan -> selectPlan(plan = event.plan)
            is SubscriptionEvent.SelectBillingCycle -> selectBillingCycle(cycle = event.cycle)
            SubscriptionEvent.UpgradeOrChangePlan -> upgradeOrChangePlan()
            SubscriptionEvent.CancelSubscription -> cancelSubscription()
            SubscriptionEvent.ReactivateSubscription -> reactivateSubscription()
            is SubscriptionEvent.HandlePaymentCallback -> handlePaymentCallback(
                sessionId = event.sessionId,
                providerId = event.providerId,
            )

            is SubscriptionEvent.SelectProvider -> selectProvider(option = event.option)
            SubscriptionEvent.DismissProviderPicker -> dismissProviderPicker()
        }
    }

    private fun observeEventBus() {
        // Any SubscriptionChanged on the bus reloads plans, for as long as viewModelScope lives.
        eventBus.events
            .filter { event -> event is SubscriptionChanged }
            .onEach { loadPlans() }
            .launchIn(viewModelScope)
    }

    private fun setActiveProvider(option: com.almefen.flow.core.domain.subscription.PaymentProviderOption) {
        // The old collector is cancelled before the swap so a previous provider's results cannot
        // reach handlePaymentResult.
        providerObserverJob?.cancel()
        activeProvider = option.provider

        providerObserverJob = viewModelScope.launch {
            option.provider.paymentResult.collect { result ->
                handlePaymentResult(result = result)
            }
        }
    }

    private fun selectProvider(option: com.almefen.flow.core.domain.subscription.PaymentProviderOption) {
        val state = _state.value
        // Acts only when initiateNewSubscription stored a pending plan and cycle; after
        // dismissProviderPicker clears them, a late selection is ignored.
        val pendingPlanId = state.pendingPlanId ?: return
        val pendingBillingCycle = state.pendingBillingCycle ?: return

        // Must come before startCheckout, which reads activeProvider when its coroutine runs.
        setActiveProvider(option = option)
        _state.update {
            it.copy(
                showProviderPicker = false,
                pendingPlanId = null,
                pendingBillingCycle = null,
            )
        }

        startCheckout(planId = pendingPlanId, billingCycle = pendingBillingCycle)
    }

    private fun dismissProviderPicker() {
        // Clearing the pending values ensures a later SelectProvider cannot start a checkout for
        // this abandoned choice.
        _state.update {
            it.copy(
                showProviderPicker = false,
                pendingPlanId = null,
                pendingBillingCycle = null,
            )
        }
    }

    private fun loadPlans() {
        if (loadPlansJob?.isActive == true) return
        loadPlansJob =
            viewModelScope.launch {
                // The spinner appears only on the first load; on a refresh the existing isLoading
                // is kept and the current plans stay visible.
                val showLoader = _state.value.availablePlans.isEmpty()
                _state.update {
                    it.copy(
                        isLoading = if (showLoader) true else it.isLoading,
                        error = null,
                    )
                }

                try {
                    // A failed result becomes null through getOrNull, which leads to an empty plan
                    // list and no subscription without entering the catch; the catch handles only
                    // thrown exceptions.
                    val info = getCurrentSubscriptionUseCase().getOrNull()
                    val plans = info?.plans ?: emptyList()
                    val subscription = info?.currentSubscription
                    // Treat CANCELED subscriptions still inside the paid period as live.
                    val hasLiveSub = subscription?.let {
                        when (it.status) {
                            SubscriptionStatus.ACTIVE,
                            SubscriptionStatus.PAST_DUE,
                            -> true

                            SubscriptionStatus.CANCELED -> it.isPeriodStillActive
                            SubscriptionStatus.INACTIVE -> false
                        }
                    } ?: false

                    // A live subscription is managed by the provider that owns it, if one is
                    // configured; otherwise all available providers are listed but none is
                    // activated. With no live subscription, use whatever providers are available.
                    val availableProviders: List<PaymentProviderOption>
                    val providerForPlan: PaymentProviderOption?
                    if (hasLiveSub) {
                        val ownProvider = providerFactory.getProviderForSubscription(subscription)
                        availableProviders = if (ownProvider != null) {
                            listOf(ownProvider)
                        } else {
                            providerFactory.getAvailableProviders()
                        }
                        providerForPlan = ownProvider
                    } else {
                        availableProviders = providerFactory.getAvailableProviders()
                        // singleOrNull picks a provider only when exactly one exists; with two
                        // options it yields null and the user chooses later in the picker.
                        providerForPlan = availableProviders.singleOrNull()
                    }

                    // Update active provider whenever it changes
                    if (providerForPlan != null && providerForPlan.provider != activeProvider) {
                        setActiveProvider(providerForPlan)
                    }

                    val currentPlan = info?.currentPlan
                    // With no subscription the cycle defaults to MONTHLY. Each load also resets
                    // the selected plan and cycle, replacing whatever the user had picked.
                    val selectedCycle = subscription?.billingCycle ?: BillingCycle.MONTHLY
                    // Example: a user on a paid plan gets that plan preselected; a user with no
                    // current plan gets the first listed plan, or null if the list is empty.
                    val defaultSelectedPlan = currentPlan ?: plans.firstOrNull()
                    _state.update {
                        it.copy(
                            availablePlans = plans,
                            currentSubscription = subscription,
                            selectedBillingCycle = selectedCycle,
                            selectedPlan = defaultSelectedPlan,
                            isLoading = false,
                            error = null,
                            availableProviders = availableProviders,
                        )
                    }
                } catch (e: Exception) {
                    // Any exception becomes the generic LoadFailed error, and the original
                    // exception is not passed on.
                    val subscriptionError = SubscriptionError.LoadFailed
                    _state.update {
                        it.copy(isLoading = false, error = subscriptionError)
                    }
                    errorReporter.report(subscriptionError)
                }
            }
    }

    private fun selectPlan(plan: SubscriptionPlan) {
        _state.update { it.copy(selectedPlan = plan) }
    }

    private fun selectBillingCycle(cycle: BillingCycle) {
        _state.update { it.copy(selectedBillingCycle = cycle) }
    }

    private fun handlePaymentResult(result: PaymentCallbackResult) {
        // Only process results if we're actively waiting for payment
        if (!_state.value.isWaitingForPayment) return

        when (result) {
            is PaymentCallbackResult.Success -> handlePaymentSuccess()

            is PaymentCallbackResult.Error -> {
                // The provider's message is wrapped in a Throwable so it fits CheckoutFailed,
                // which is both shown in state and reported.
                val error =
                    SubscriptionError.CheckoutFailed(
                        Throwable(result.message),
                    )
                _state.update {
                    it.copy(
                        isWaitingForPayment = false,
                        error = error,
                    )
                }
                errorReporter.report(error)
            }

            PaymentCallbackResult.Cancelled -> {
                // Cancel and timeout only clear the waiting flag and report the failure; unlike
                // the Error case, they set no error in state.
                _state.update { it.copy(isWaitingForPayment = false) }
                errorReporter.report(
                    SubscriptionError.CheckoutFailed(
                        Throwable("Payment was cancelled"),
                    ),
                )
            }

            PaymentCallbackResult.Timeout -> {
                _state.update { it.copy(isWaitingForPayment = false) }
                errorReporter.report(
                    SubscriptionError.CheckoutFailed(
                        Throwable("Payment timeout"),
                    ),
                )
            }
        }
    }

    private fun handlePaymentCallback(sessionId: String, providerId: String?) {
        // Ensure we have an active provider set
        if (activeProvider == null && providerId != null) {
            providerFactory.getProviderById(providerId)?.let { option ->
                setActiveProvider(option = option)
            }
        }

        activeProvider?.onPaymentCallback(sessionId = sessionId)
    }

    private fun upgradeOrChangePlan() {
        val state = _state.value
        val plan = state.selectedPlan ?: return

        // The choice works like this: a live subscription with a plan or cycle change goes to the
        // cancel view for a free plan and changes in place for a paid one; no live subscription
        // starts a new one; a live subscription with no change does nothing.
        if (state.hasLiveSubscription && state.isPlanOrCycleChange) {
            if (plan.isFree) {
                navigateToCancelView()
            } else {
                changePlanInPlace(planId = plan.id, billingCycle = state.selectedBillingCycle)
            }
        } else if (!state.hasLiveSubscription) {
            initiateNewSubscription(planId = plan.id, billingCycle = state.selectedBillingCycle)
        }
    }

    private fun navigateToCancelView() {
        viewModelScope.launch {
            _effect.emit(SubscriptionEffect.NavigateToCancelView)
        }
    }

    private fun changePlanInPlace(planId: String, billingCycle: BillingCycle) {
        viewModelScope.launch {
            // isProcessing stays set until the outcome below; the user id is fetched first, and a
            // missing id ends the attempt as UserNotFound.
            _state.update { it.copy(isProcessing = true, error = null) }

            val ownerId =
                getUserIdUseCase().getOrNull() ?: run {
                    val error = SubscriptionError.UserNotFound
                    _state.update { it.copy(isProcessing = false, error = error) }
                    errorReporter.report(error)
                    return@launch
                }

            val provider = activeProvider ?: return@launch
            val result =
                provider.changePlan(
                    planId = planId,
                    billingCycle = billingCycle,
                    userId = ownerId,
                )

            // On success the order is: clear processing, show the message, notify the bus, then
            // reload so the new plan shows in state.
            if (result.isSuccess) {
                _state.update { it.copy(isProcessing = false) }
                _effect.emit(SubscriptionEffect.ShowSuccess("Plan changed successfully"))
                eventBus.emit(SubscriptionChanged)
                loadPlans()
            } else {
                result.exceptionOrNull()?.let { changeError ->
                    val error =
                        SubscriptionError.PlanChangeFailed(error = changeError)
                    _state.update { it.copy(isProcessing = false, error = error) }
                    errorReporter.report(error)
                }
            }
        }
    }

    private fun initiateNewSubscription(planId: String, billingCycle: BillingCycle) {
        val options = _state.value.availableProviders
        // The picker is shown only when there is more than one provider; the plan and cycle wait
        // in state until selectProvider or dismissProviderPicker.
        if (options.size > 1) {
            // Multiple providers — ask user to pick, then proceed
            _state.update {
                it.copy(
                    showProviderPicker = true,
                    pendingPlanId = planId,
                    pendingBillingCycle = billingCycle,
                )
            }
        } else {
            startCheckout(planId = planId, billingCycle = billingCycle)
        }
    }

    private fun startCheckout(planId: String, billingCycle: BillingCycle) {
        paymentJob?.cancel()

        paymentJob =
            viewModelScope.launch {
                val ownerId =
                    getUserIdUseCase().getOrNull() ?: run {
                        val error = SubscriptionError.UserNotFound
                        _state.update { it.copy(error = error) }
                        errorReporter.report(error)
                        return@launch
                    }

                // The waiting flag is set before initiateCheckout, so a result that arrives
                // quickly already passes the guard in handlePaymentResult.
                _state.update { it.copy(isProcessing = false, isWaitingForPayment = true) }

                val provider = activeProvider ?: return@launch
                val result =
                    provider.initiateCheckout(
                        planId = planId,
                        billingCycle = billingCycle,
                        userId = ownerId,
                    )

                // A successful start leaves isWaitingForPayment set; completion then arrives
                // through the provider's paymentResult, handled in handlePaymentResult.
                result.exceptionOrNull()?.let { checkoutError ->
                    val error =
                        SubscriptionError.CheckoutFailed(checkoutError)
                    _state.update {
                        it.copy(isWaitingForPayment = false, error = error)
                    }
                    errorReporter.report(error)
                }
            }
    }

    private fun cancelSubscription() {
        // Launched with errorHandler, so exceptions thrown here go to the factory's handler;
        // changePlanInPlace and startCheckout launch without it.
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isProcessing = true, error = null) }

            val provider = activeProvider ?: return@launch
            val result = provider.cancelSubscription()

            if (result.isSuccess) {
                _state.update { it.copy(isProcessing = false) }
                // The message matches loadPlans, which keeps treating a CANCELED subscription as
                // live until its paid period ends.
                _effect.emit(SubscriptionEffect.ShowSuccess("Subscription will cancel at period end"))
                eventBus.emit(SubscriptionChanged)
                loadPlans()
            } else {
                result.exceptionOrNull()?.let { cancelError ->
                    val error =
                        SubscriptionError.CancellationFailed(error = cancelError)
                    _state.update { it.copy(isProcessing = false, error = error) }
                    errorReporter.report(error)
                }
            }
        }
    }

    private fun reactivateSubscription() {
        viewModelScope.launch(errorHandler) {
            _state.update { it.copy(isProcessing = true, error = null) }

            val provider = activeProvider ?: return@launch
            val result = provider.reactivateSubscription()

            if (result.isSuccess) {
                _state.update { it.copy(isProcessing = false) }
                _effect.emit(SubscriptionEffect.ShowSuccess("Subscription reactivated successfully"))
                eventBus.emit(SubscriptionChanged)
                loadPlans()
            } else {
                result.exceptionOrNull()?.let { reactivateError ->
                    val error =
                        SubscriptionError.ReactivationFailed(error = reactivateError)
                    _state.update { it.copy(isProcessing = false, error = error) }
                    errorReporter.report(error)
                }
            }
        }
    }

    private fun handlePaymentSuccess() {
        viewModelScope.launch(errorHandler) {
            // Clearing the waiting flag first means a repeated Success from the provider does
            // nothing further.
            _state.update { it.copy(isWaitingForPayment = false) }

            // The two effects go out in order, the success message and then PaymentCompleted;
            // either is lost if no collector is listening.
            _effect.emit(
                SubscriptionEffect.ShowSuccess("Payment successful! Your subscription has been updated."),
            )
            _effect.emit(SubscriptionEffect.PaymentCompleted)
            eventBus.emit(SubscriptionChanged)
            loadPlans()
        }
    }
}
