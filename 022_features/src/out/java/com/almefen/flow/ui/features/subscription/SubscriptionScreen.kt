/*
 * Shows the subscription screen from the view model's state and handles its one-off effects. It
 * loads plans, opens checkout links in the browser and leaves the screen on PaymentCompleted. A
 * mobile or desktop layout gets the same state and callbacks.
 */
package com.almefen.flow.ui.features.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEffect
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEvent
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel
import com.almefen.flow.core.presentation.platform.browser.openBrowser
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.foundation.platform.isMobileDevice
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SubscriptionScreen(
    viewModel: SubscriptionViewModel = koinViewModel(),
) {
    val navController: NavHostController = LocalMainNavController.current
    val state by viewModel.state.collectAsState()

    // Keyed on Unit, so this runs once per entry into composition, not on every recomposition.
    // LoadPlans must be sent before collect, because collect suspends.
    LaunchedEffect(Unit) {
        viewModel.onEvent(SubscriptionEvent.LoadPlans)
        viewModel.effect.collect { effect ->
            when (effect) {
                is SubscriptionEffect.OpenCheckoutUrl -> {
                    openBrowser(effect.url)
                }
                is SubscriptionEffect.PaymentCompleted -> {
                    navController.popBackStack()
                }
                // Success is shown by the content itself; nothing to do here
                is SubscriptionEffect.ShowSuccess -> {}
            }
        }
    }

    // remember keeps this callback the same object across recompositions.
    val onEvent = remember(viewModel) { viewModel::onEvent }
    // The trailing Unit makes the lambda return Unit rather than popBackStack's Boolean.
    val onDismiss = remember(navController) { { navController.popBackStack(); Unit } }

    if (isMobileDevice()) {
        MobileSubscriptionContent(state = state, onEvent = onEvent, onDismiss = onDismiss)
    } else {
        DesktopSubscriptionContent(state = state, onEvent = onEvent, onDismiss = onDismiss)
    }
}
