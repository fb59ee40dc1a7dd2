/*
 * Composable entry screen for subscriptions. It requests plans once and routes the view model's
 * one-off effects to navigation, snackbar messages and the shown view. When given a payment
 * session id, it forwards a payment callback event. It renders mobile or desktop content from the
 * same state, event handler and dismiss action.
 */
package com.almefen.flow.ui.features.subscription

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.almefen.flow.core.presentation.features.subscription.SubscriptionEvent
import com.almefen.flow.core.presentation.features.subscription.SubscriptionViewModel
import com.almefen.flow.core.presentation.navigation.SubscriptionEntryReason
import com.almefen.flow.core.presentation.navigation.SubscriptionView
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.root.LocalSnackbarHostState
import com.almefen.flow.ui.foundation.platform.isMobileDevice
import org.koin.compose.viewmodel.koinViewModel

/**
 * The view defaults to the plans view. A null paymentSessionId sends no callback, and providerId
 * is only used alongside a session id.
 */
@Composable
fun SubscriptionScreen(
    paymentSessionId: String? = null,
    providerId: String? = null,
    view: SubscriptionView? = SubscriptionView.Plans,
    entryReason: SubscriptionEntryReason? = null,
    viewModel: SubscriptionViewModel = koinViewModel(),
) {
    val navController = LocalMainNavController.current
    val snackbarHost = LocalSnackbarHostState.current
    val state by viewModel.state.collectAsState()

    // The view currently shown; effects from the view model may switch it.
    var currentView by remember { mutableStateOf(view) }

    // Load plans, then handle effects emitted by the view model.
    LaunchedEffect(Unit) {
        viewModel.onEvent(SubscriptionEvent.LoadPlans)
        // collect suspends while the screen stays composed, so it must come after LoadPlans, and
        // nothing placed after it in this block would run.
        viewModel.effect.collect(SubscriptionEffectCollector(navController, snackbarHost, onCurrentViewChange = { currentView = it }))
    }

    // Handle payment callback if sessionId is present
    LaunchedEffect(paymentSessionId) {
        // The effect is keyed on the session id, so recomposition with the same id sends the
        // callback once; a new id sends it again.
        if (paymentSessionId != null) {
            viewModel.onEvent(SubscriptionEvent.HandlePaymentCallback(paymentSessionId, providerId))
        }
    }

    val handleDismiss = {
        navController.popBackStack()
    }

    // Both branches receive currentView, so a view switch from an effect recomposes whichever
    // layout is shown.
    if (isMobileDevice()) {
        MobileSubscriptionContent(
            state = state,
            initialView = currentView,
            entryReason = entryReason,
            onEvent = viewModel::onEvent,
            onDismiss = { handleDismiss() },
        )
    } else {
        DesktopSubscriptionContent(
            state = state,
            initialView = currentView,
            entryReason = entryReason,
            onEvent = viewModel::onEvent,
            onDismiss = { handleDismiss() },
        )
    }
}
