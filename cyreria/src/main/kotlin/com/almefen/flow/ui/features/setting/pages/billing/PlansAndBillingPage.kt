/*
 * Renders the billing summary from PlansAndBillingViewModel state and sends Initialize once when
 * the page enters composition. Neither card changes the subscription itself. Both navigate through
 * the main nav controller, taken from a composition local, to the subscription destination and
 * pass the view to open as its enum name.
 */
package com.almefen.flow.ui.features.setting.pages.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingEvent
import com.almefen.flow.core.presentation.features.setting.pages.billing.PlansAndBillingViewModel
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.core.presentation.navigation.SubscriptionView
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.setting.components.SettingsActionCard
import com.almefen.flow.ui.features.setting.components.SettingsDangerCard
import org.koin.compose.viewmodel.koinViewModel

/** The current plan and the words left this month; changing or cancelling opens the plans. */
@Composable
fun PlansAndBillingPage(viewModel: PlansAndBillingViewModel = koinViewModel()) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The controller comes from a composition local, so this page navigates in whichever graph an
    // ancestor provides.
    val navController = LocalMainNavController.current
    LaunchedEffect(Unit) { viewModel.onEvent(PlansAndBillingEvent.Initialize) }
    LazyColumn(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // A null plan shows "Free". A null remainingWords switches to a generic description;
            // otherwise 1200 gives "1200 words left this month". The button label follows
            // isFreePlan, but both labels open the Plans view.
            SettingsActionCard(
                title = state.currentPlan?.name ?: "Free",
                description = state.remainingWords?.let { "$it words left this month" } ?: "Your current plan",
                actionButtonText = if (state.isFreePlan) "Upgrade" else "Change plan",
                onActionClick = { navController.navigate(Destination.Main.Subscription(view = SubscriptionView.Plans.name)) },
            )
        }
        // The cancel card appears only when isFreePlan is false, and it opens the Cancel view
        // rather than cancelling directly.
        if (!state.isFreePlan) {
            item {
                SettingsDangerCard(
                    "Cancel subscription",
                    "Cancel your subscription. You'll retain access until the next billing date.",
                    "Cancel",
                ) { navController.navigate(Destination.Main.Subscription(view = SubscriptionView.Cancel.name)) }
            }
        }
    }
}
