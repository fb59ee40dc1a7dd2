/*
 * Shows a permission recovery card driven by a PermissionRecoveryViewModel from Koin, plus a
 * disclosure sheet whenever the permission flow asks for one. PermissionRecoveryCard collects the
 * view model's state and its permissionFlow state, sends lifecycle and user actions as
 * PermissionRecoveryEvent values, and turns every effect emission into onDismiss.
 * PermissionRecoveryCardContent holds no state: it renders the two states it is given and reports
 * clicks through onEvent.
 */
package com.almefen.flow.ui.features.permission

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color.Companion.White
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowState
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryEvent
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryMode
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryState
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryViewModel
import com.almefen.flow.ui.features.chat.toResIcon
import com.almefen.flow.ui.features.home.HomeInfoCard
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.settings
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * The default view model is built with PermissionRecoveryMode.Single as its Koin parameter, and
 * callers may pass an instance built another way.
 */
@Composable
fun PermissionRecoveryCard(
    viewModel: PermissionRecoveryViewModel = koinViewModel<PermissionRecoveryViewModel> { parametersOf(PermissionRecoveryMode.Single) },
    onDismiss: () -> Unit = {},
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    val permissionState by viewModel.permissionFlow.state.collectAsStateWithLifecycle()

    // Start is sent on every resume, not only on first composition, so it is sent again each time
    // the host comes back to the foreground.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(PermissionRecoveryEvent.Start)
    }
    LaunchedEffect(Unit) {
        // The emitted value is ignored and any emission calls onDismiss; keyed on Unit, collection
        // starts once on entering composition and is cancelled on leaving it.
        viewModel.effect.collect { onDismiss() }
    }

    // The offset is an integer division of the card's height, so a 200 px card enters from, and
    // exits to, 50 px above its resting place.
    AnimatedVisibility(
        visible = state.isVisible,
        enter = fadeIn() + slideInVertically { -it / 4 },
        exit = fadeOut() + slideOutVertically { -it / 4 },
    ) {
        PermissionRecoveryCardContent(state = state, permissionState = permissionState, onEvent = viewModel::onEvent)
    }
    // The sheet sits outside AnimatedVisibility, so it shows whenever the flow holds a disclosure
    // permission, even while the card is hidden.
    permissionState.prominentDisclosurePermission?.let { requested ->
        PermissionProminentDisclosureSheet(
            permission = requested,
            onAccept = { viewModel.onEvent(PermissionRecoveryEvent.AcceptPermissionDisclosure) },
            onDecline = { viewModel.onEvent(PermissionRecoveryEvent.DismissPermissionDisclosure) },
        )
    }
}

@Composable
fun PermissionRecoveryCardContent(
    state: PermissionRecoveryState,
    permissionState: PermissionFlowState,
    onEvent: (PermissionRecoveryEvent) -> Unit,
) {
    // A null content still draws the card, with the settings icon and empty text.
    val content = state.currentContent
    HomeInfoCard(
        icon = content?.icon?.toResIcon() ?: Res.drawable.settings,
        title = "Permission needed",
        text = {
            Crossfade(content?.text.orEmpty(), label = "permission-card-text") { text ->
                Text(
                    text = text,
                    style = MaterialTheme.typography.bodyMedium,
                    color = White.copy(alpha = 0.92f),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        },
    ) {
        // Each callback sends one fixed recovery event, and permissionState is passed on
        // unchanged.
        PermissionFlowActions(
            state = permissionState,
            onRequestCurrent = { onEvent(PermissionRecoveryEvent.RequestCurrentPermission) },
            onOpenSettings = { onEvent(PermissionRecoveryEvent.OpenSettings) },
            onSkip = { onEvent(PermissionRecoveryEvent.SkipCurrentPermission) },
            onContinue = { onEvent(PermissionRecoveryEvent.ContinuePermissionFlow) },
        )
    }
}
