/*
 * Exercises the plans, checkout, billing and quota flows against a graph whose payment factory is
 * replaced by a single card provider. That provider's browser hook is this test: each page it
 * opens is fetched with browse and its body appended to pages. Its callback listener binds
 * callbackPort. A checkout therefore leaves the plan unpaid even after the success callback, and a
 * paid state is reached only by writing the subscription row straight into the hosts' table.
 * awaitTrue polls for conditions that aren't flows, and the other job tests in this package use it
 * too.
 */
package com.almefen.flow.jobs

import com.almefen.flow.core.data.subscription.payment.CheckoutPaymentProvider
import com.almefen.flow.core.data.subscription.service.DefaultPaymentCallbackService
import com.almefen.flow.core.domain.audio.usecase.CheckMonthlyQuotaUseCase
import com.almefen.flow.core.domain.audio.usecase.UpdateWordUsageUseCase
import com.almefen.flow.core.domain.subscription.PaymentProviderFactory
import com.almefen.flow.core.domain.subscription.PaymentProviderOption
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingEvent
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEffect
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEvent
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel
import com.almefen.flow.stubs.hosts.jsonOf
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.koin.dsl.module
import java.time.Instant
import java.time.temporal.ChronoUnit
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** Plans from the table, checkout that stays unpaid, cancel/reactivate of a paid plan, the monthly quota. */
class PlansJobTest {
    /**
     * Chosen before the graph is built, because the provider below is created with it and the test
     * later calls that port directly.
     */
    private val callbackPort = freePort()
    /**
     * Each entry is the body of one page the provider opened.
     */
    private val pages = mutableListOf<String>()
    private val app = jobsKoin(module {
        // The provider the program registers, with this test as the browser and the callback listener on a free port.
        single {
            // The factory the graph resolves holds only this card option, so every checkout goes
            // through this provider.
            val provider = CheckoutPaymentProvider(get(), DefaultPaymentCallbackService(port = callbackPort)) { pages += browse(it) }
            PaymentProviderFactory(listOf(PaymentProviderOption(CheckoutPaymentProvider.ID, "Card", provider)))
        }
    })
    private val koin = app.koin

    @AfterTest
    fun close() = app.close()

    /**
     * Builds a fresh view model on each call, so its plans and subscription are loaded from the
     * server as it is now rather than taken from an earlier screen.
     */
    private suspend fun plansScreen(): SubscriptionViewModel = koin.new<SubscriptionViewModel>().also { vm ->
        vm.onEvent(SubscriptionEvent.LoadPlans)
        vm.state.awaitFirst { !it.isLoading && it.availablePlans.isNotEmpty() }
    }

    @Test
    fun `checkout opens the provider's page and the plan stays unpaid, even when the browser comes back`() = runBlocking<Unit> {
        koin.signUp()
        val vm = plansScreen()
        // Plans are listed Free then Pro, and a new account has no subscription.
        assertEquals(listOf("Free", "Pro"), vm.state.value.availablePlans.map { it.name })
        assertNull(vm.state.value.currentSubscription)

        vm.onEvent(SubscriptionEvent.SelectPlan(vm.state.value.availablePlans.single { it.name == "Pro" }))
        vm.onEvent(SubscriptionEvent.UpgradeOrChangePlan)
        vm.state.awaitFirst { it.isWaitingForPayment }
        // The page may open after the state change, so the list is polled rather than read at
        // once.
        awaitTrue { pages.isNotEmpty() }
        assertTrue("nothing can be paid" in pages.single())

        val completed = async(start = CoroutineStart.UNDISPATCHED) { vm.effect.awaitFirst { it == SubscriptionEffect.PaymentCompleted } }
        // Retried until a request goes through, since the callback listener may not be accepting
        // yet when the wait for payment begins.
        awaitTrue { runCatching { browse("http://127.0.0.1:$callbackPort/payment-success?session_id=cs_back") }.isSuccess }
        completed.await()
        // The success effect arrived, yet a freshly loaded screen still shows no subscription, and
        // billing below still reports the free plan.
        assertNull(plansScreen().state.value.currentSubscription)
        val billing = koin.new<PlansAndBillingViewModel>()
        billing.onEvent(PlansAndBillingEvent.Initialize)
        assertTrue(billing.state.awaitFirst { !it.isLoading && it.currentPlan != null }.isFreePlan)
    }

    @Test
    fun `a paid plan can be cancelled and reactivated but not changed here`() = runBlocking<Unit> {
        koin.signUp()
        // Test-only: the stand-in never marks a plan paid, so the test writes the paid row itself.
        val authId = koin.get<SupabaseClient>().auth.currentUserOrNull()!!.id
        // Writes the row straight into the hosts' table. Its id and user come from the signed-in
        // account, so rows from other tests can't clash with it.
        LocalHosts.hosts.tables.insert("user_subscriptions", listOf(jsonOf(
            "id" to "sub-$authId", "user_id" to authId, "plan_id" to "pro", "status" to "active",
            "billing_cycle" to "monthly", "current_period_start" to Instant.now(),
            "current_period_end" to Instant.now().plus(30, ChronoUnit.DAYS), "provider_id" to CheckoutPaymentProvider.ID,
        )), null, false)
        val vm = plansScreen()
        assertTrue(vm.state.value.hasLiveSubscription)

        vm.onEvent(SubscriptionEvent.CancelSubscription)
        // Each check loads a new screen, so the cancel-at-period-end flag it sees is the stored
        // one. A cancelled plan still counts as live.
        assertTrue(plansScreen().state.awaitFirst { it.currentSubscription?.cancelAtPeriodEnd == true }.hasLiveSubscription)
        vm.onEvent(SubscriptionEvent.ReactivateSubscription)
        plansScreen().state.awaitFirst { it.currentSubscription?.cancelAtPeriodEnd == false }

        // Changing the billing cycle of a paid plan from this screen must end in an error once
        // processing finishes.
        vm.onEvent(SubscriptionEvent.SelectBillingCycle(com.almefen.flow.core.domain.models.BillingCycle.YEARLY))
        vm.onEvent(SubscriptionEvent.UpgradeOrChangePlan)
        assertNotNull(vm.state.awaitFirst { !it.isProcessing && it.error != null }.error)
    }

    @Test
    fun `dictation is refused once the month's free words are used`() = runBlocking<Unit> {
        koin.signUp()
        // Returns true once the quota is exceeded. Here 1999 words stay within it, and one more
        // word, 2000 in total, exceeds it.
        val quotaExceeded = koin.get<CheckMonthlyQuotaUseCase>()
        assertFalse(quotaExceeded())
        koin.get<UpdateWordUsageUseCase>()(1999)
        assertFalse(quotaExceeded())
        koin.get<UpdateWordUsageUseCase>()(1)
        assertTrue(quotaExceeded())
    }
}

/**
 * Polls condition every 50 ms until it returns true, and throws IllegalStateException through
 * check once the given seconds have passed. With the default of 10 seconds, that is roughly 200
 * polls. A condition that is already true returns at once with no delay. The condition isn't
 * suspending, so a caller that needs a suspend call wraps it in runBlocking.
 */
suspend fun awaitTrue(seconds: Long = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!condition()) {
        // The deadline is checked only after a false result, so a condition that turns true on the
        // last poll still passes.
        check(System.currentTimeMillis() < end) { "condition not met in $seconds s" }
        kotlinx.coroutines.delay(50)
    }
}
