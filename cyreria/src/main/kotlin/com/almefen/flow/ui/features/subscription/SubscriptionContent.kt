/*
 * Renders the subscription screen for desktop and mobile from one SubscriptionState. Every action
 * is sent as a SubscriptionEvent, and one-off results arrive as SubscriptionEffect values handled
 * by a FlowCollector. Both platform entry points call one shared column and differ only in its
 * modifier. The column shows a headline chosen from the entry reason, any error, then one body: a
 * spinner, a wait-for-payment notice, the cancel view or the plans view. The plans view handles
 * billing cycle, plan choice, the buy button and the provider picker. The cancel view offers
 * cancel or reactivate, depending on the current subscription.
 */
package com.almefen.flow.ui.features.subscription

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.almefen.flow.core.domain.models.BillingCycle
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEffect
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEvent
import com.almefen.flow.core.presentation.features.subscription.SubscriptionState
import com.almefen.flow.core.presentation.navigation.SubscriptionEntryReason
import com.almefen.flow.core.presentation.navigation.SubscriptionView
import com.almefen.flow.ui.features.error.friendlyMessageOrNull
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.foundation.theme.AppTheme
import kotlinx.coroutines.flow.FlowCollector

/** Success messages go to the snackbar; the cancel request switches the view; a finished payment closes the screen. */
class SubscriptionEffectCollector(
    private val navController: NavHostController,
    private val snackbarHostState: SnackbarHostState,
    private val onCurrentViewChange: (SubscriptionView) -> Unit,
) : FlowCollector<SubscriptionEffect> {
    /**
     * emit suspends while a snackbar is shown, because showSnackbar returns only after the message
     * is dismissed or times out, so later effects from the same flow wait until then.
     */
    override suspend fun emit(value: SubscriptionEffect) {
        when (value) {
            is SubscriptionEffect.ShowSuccess -> snackbarHostState.showSnackbar(value.message)
            // The view switch is passed back through onCurrentViewChange; the collector does not
            // hold the current view itself.
            SubscriptionEffect.NavigateToCancelView -> onCurrentViewChange(SubscriptionView.Cancel)
            // A completed payment pops one back-stack entry, which leaves the subscription screen.
            SubscriptionEffect.PaymentCompleted -> navController.popBackStack()
        }
    }
}

@Composable
fun DesktopSubscriptionContent(
    state: SubscriptionState,
    initialView: SubscriptionView?,
    entryReason: SubscriptionEntryReason?,
    onEvent: (SubscriptionEvent) -> Unit,
    onDismiss: () -> Unit,
) {
    // Desktop pads by 24 dp and lets the content keep its natural size.
    SubscriptionContent(state, initialView, entryReason, onEvent, onDismiss, Modifier.padding(24.dp))
}

@Composable
fun MobileSubscriptionContent(
    state: SubscriptionState,
    initialView: SubscriptionView?,
    entryReason: SubscriptionEntryReason?,
    onEvent: (SubscriptionEvent) -> Unit,
    onDismiss: () -> Unit,
) {
    // Mobile fills the available space and pads by 16 dp.
    SubscriptionContent(state, initialView, entryReason, onEvent, onDismiss, Modifier.fillMaxSize().padding(16.dp))
}

/**
 * view is whatever the caller passed as initialView; this composable only reads it and never
 * changes it.
 */
@Composable
private fun SubscriptionContent(
    state: SubscriptionState,
    view: SubscriptionView?,
    entryReason: SubscriptionEntryReason?,
    onEvent: (SubscriptionEvent) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier,
) {
    // The whole column scrolls, so a long plan list, the buttons and the provider picker stay
    // reachable in a fixed-height window.
    Column(modifier = modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // headline is called on a nullable reason; null gets the same heading as Upgrade.
            Text(
                text = entryReason.headline(),
                modifier = Modifier.weight(1f),
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                color = AppTheme.colorScheme.onSurface,
            )
            TextButton(onClick = onDismiss) { Text("\u2715", color = AppTheme.colorScheme.onSurface) }
        }
        // The error line sits above the body and stays visible in every branch below.
        state.error.friendlyMessageOrNull()?.let { Text(it, color = AppTheme.colorScheme.error) }
        when {
            // The branches are checked in order: loading hides everything else, and waiting for
            // payment hides both views until it clears.
            state.isLoading -> CircularProgressIndicator()
            state.isWaitingForPayment -> Text("Finish the payment in your browser; this window updates when it is done.", color = AppTheme.colorScheme.onSurface)
            // Any view other than Cancel, including null, falls through to the plans.
            view == SubscriptionView.Cancel -> CancelView(state, onEvent)
            else -> PlansView(state, onEvent)
        }
    }
}

@Composable
private fun PlansView(state: SubscriptionState, onEvent: (SubscriptionEvent) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // One chip per BillingCycle entry, labelled from the enum name in lower case with the
        // first letter upper-cased, so a name like ANNUAL would read "Annual".
        BillingCycle.entries.forEach { cycle ->
            FilterChip(
                selected = state.selectedBillingCycle == cycle,
                onClick = { onEvent(SubscriptionEvent.SelectBillingCycle(cycle)) },
                label = { Text(cycle.name.lowercase().replaceFirstChar(Char::titlecase)) },
            )
        }
    }
    // selected compares the plan id with the chosen plan, and current compares it with the live
    // subscription's planId. A plan can be both, and then it gets the thicker border and the
    // current suffix.
    state.availablePlans.forEach { plan ->
        val selected = state.selectedPlan?.id == plan.id
        val current = state.currentSubscription?.planId == plan.id
        // The selected card gets a 2 dp border in the extended primary variant colour and the
        // others a faint 1 dp one; the whole card is the click target for SelectPlan.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .border(
                    if (selected) 2.dp else 1.dp,
                    if (selected) AppTheme.extendedColorScheme.primaryVariant else AppTheme.colorScheme.onSurface.copy(alpha = 0.15f),
                    RoundedCornerShape(12.dp),
                )
                .clickable { onEvent(SubscriptionEvent.SelectPlan(plan)) }
                .padding(16.dp),
        ) {
            Text(plan.name + if (current) " (current)" else "", fontWeight = FontWeight.SemiBold, color = AppTheme.colorScheme.onSurface)
            // Paid plans show the price for the chosen cycle followed by the currency; free plans
            // show a fixed word instead of a price.
            Text(
                if (plan.isFree) "Free" else "${plan.price(state.selectedBillingCycle)} ${plan.currency}",
                color = AppTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
            plan.features.forEach { Text("\u2022 $it", color = AppTheme.colorScheme.onSurface) }
        }
    }
    // The button needs a selected plan and no request in progress. With a live subscription it
    // also needs isPlanOrCycleChange, so choosing the plan and cycle already held leaves Change
    // plan disabled. Without a live subscription any selected plan can be bought.
    ActionButton(
        text = if (state.hasLiveSubscription) "Change plan" else "Upgrade",
        enabled = state.selectedPlan != null && !state.isProcessing && (!state.hasLiveSubscription || state.isPlanOrCycleChange),
        onClick = { onEvent(SubscriptionEvent.UpgradeOrChangePlan) },
    )
    // The provider buttons appear only while the state asks for a picker; each sends
    // SelectProvider with its option, and the text button sends DismissProviderPicker.
    if (state.showProviderPicker) {
        state.availableProviders.forEach { option ->
            OutlinedButton(onClick = { onEvent(SubscriptionEvent.SelectProvider(option)) }, modifier = Modifier.fillMaxWidth()) {
                Text(option.name)
            }
        }
        TextButton(onClick = { onEvent(SubscriptionEvent.DismissProviderPicker) }) { Text("Cancel") }
    }
}

@Composable
private fun CancelView(state: SubscriptionState, onEvent: (SubscriptionEvent) -> Unit) {
    val subscription = state.currentSubscription
    // The == true test treats a null subscription as not set to cancel, so it falls into the
    // cancel branch.
    if (subscription?.cancelAtPeriodEnd == true) {
        Text("Your subscription ends at the end of this billing period.", color = AppTheme.colorScheme.onSurface)
        // Reactivate is disabled only while isProcessing is true.
        ActionButton(text = "Reactivate", enabled = !state.isProcessing, onClick = { onEvent(SubscriptionEvent.ReactivateSubscription) })
    } else {
        Text("Cancel your subscription. You'll retain access until the next billing date.", color = AppTheme.colorScheme.onSurface)
        // With no current subscription the cancel button is shown but disabled; it is also
        // disabled while isProcessing is true.
        OutlinedButton(onClick = { onEvent(SubscriptionEvent.CancelSubscription) }, enabled = subscription != null && !state.isProcessing) {
            Text("Cancel subscription", color = AppTheme.colorScheme.error)
        }
    }
}

/**
 * A null reason and Upgrade share the generic "Plans" heading; each other reason gets a heading
 * that states why the screen opened.
 */
private fun SubscriptionEntryReason?.headline(): String = when (this) {
    SubscriptionEntryReason.QuotaExceeded -> "You've used all your free words this month"
    SubscriptionEntryReason.MeetingLimit -> "You've reached your meeting limit"
    SubscriptionEntryReason.PaymentCallback -> "Completing your payment"
    SubscriptionEntryReason.Upgrade, null -> "Plans"
}
