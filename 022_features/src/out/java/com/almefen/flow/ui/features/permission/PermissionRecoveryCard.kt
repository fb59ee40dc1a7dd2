/*
 * Shows a card that asks the user to recover missing permissions, driven by a recovery view model
 * that Koin supplies in Single mode by default. The public composable collects two state flows,
 * the recovery state and the view model's permission flow state, and sends Start each time the
 * screen resumes. The card is shown only while state.isVisible holds. Its buttons send grant,
 * settings and skip events back through onEvent, and a Done effect from the view model calls
 * onDismiss.
 */
package com.almefen.flow.ui.features.permission

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowState
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryContent
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryEffect
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryEvent
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryMode
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryState
import com.almefen.flow.core.presentation.features.permission.recovery.PermissionRecoveryViewModel
import com.almefen.flow.ui.features.chat.toResIcon
import com.almefen.flow.ui.foundation.theme.AppTheme

@Composable
fun PermissionRecoveryCard(
    viewModel: PermissionRecoveryViewModel = koinViewModel(
        parameters = { parametersOf(PermissionRecoveryMode.Single) },
    ),
    onDismiss: () -> Unit = {},
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // updates are collected while the screen is in the background.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val permissionState by viewModel.permissionFlow.state.collectAsStateWithLifecycle()
    // Start is sent on every ON_RESUME, not just the first. This includes the first resume after
    // entering composition and each later return to this screen, such as coming back from the
    // settings screen that OpenSettings leads to.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onEvent(PermissionRecoveryEvent.Start)
    }
    // The Unit key starts this collector once per entry into composition. The lambda keeps the
    // onDismiss captured at launch, so an onDismiss passed in a later recomposition is not the one
    // called.
    LaunchedEffect(Unit) {
        viewModel.effect.collect { effect ->
            when (effect) {
                PermissionRecoveryEffect.Done -> onDismiss()
            }
        }
    }
    // The offsets use a quarter of the card's height. A card 200 px tall enters from 50 px below
    // its place and exits 50 px downward while fading.
    AnimatedVisibility(
        visible = state.isVisible,
        enter = fadeIn() + slideInVertically { it / 4 },
        exit = fadeOut() + slideOutVertically { it / 4 },
    ) {
        PermissionRecoveryCardContent(
            state = state,
            permissionState = permissionState,
            onEvent = viewModel::onEvent,
        )
    }
}

@Composable
private fun PermissionRecoveryCardContent(
    state: PermissionRecoveryState,
    permissionState: PermissionFlowState,
    onEvent: (PermissionRecoveryEvent) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Permissions needed",
                style = AppTheme.typography.titleMedium,
            )
            // When currentContent is null the body row is left out, and only the title and the
            // action buttons are drawn.
            state.currentContent?.let { content ->
                PermissionCardBody(content = content)
            }
            // The action buttons read the permission flow state, not the recovery state. Each
            // callback only forwards one event to the view model.
            PermissionFlowActions(
                state = permissionState,
                onGrant = { onEvent(PermissionRecoveryEvent.RequestCurrentPermission) },
                onOpenSettings = { onEvent(PermissionRecoveryEvent.OpenSettings) },
                onSkip = { onEvent(PermissionRecoveryEvent.SkipCurrentPermission) },
            )
        }
    }
}

@Composable
private fun PermissionCardBody(content: PermissionRecoveryContent) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With no icon the text fills the row alone. A null contentDescription leaves the icon out
        // of accessibility announcements.
        content.icon?.let { icon ->
            Icon(
                painter = painterResource(icon.toResIcon()),
                contentDescription = null,
                tint = if (content.isSuccess) AppTheme.colorScheme.primary
                else AppTheme.colorScheme.onSurface,
            )
        }
        // Only a change of text crossfades. A change in isSuccess alone recolours the current text
        // and icon straight away, without animation.
        Crossfade(
            targetState = content.text,
            label = "permission-card-text",
        ) { text ->
            Text(
                text = text,
                color = if (content.isSuccess) AppTheme.colorScheme.primary
                else AppTheme.colorScheme.onSurface,
                style = AppTheme.typography.bodyMedium,
            )
        }
    }
}
