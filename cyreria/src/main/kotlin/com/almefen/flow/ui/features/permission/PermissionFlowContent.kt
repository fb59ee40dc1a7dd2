package com.almefen.flow.ui.features.permission

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.almefen.flow.core.presentation.features.permission.flow.PermissionFlowState
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.core.presentation.platform.permission.PermissionType
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.ic_microphone
import com.almefen.flow.ui.foundation.resources.settings
import org.jetbrains.compose.resources.DrawableResource

/**
 * Per-permission action button. Reads from the live [PermissionFlowState]
 * so the button stays correct across all transient steps:
 *
 * - **PermanentlyDenied** → "Open Settings" button calling `onOpenSettings`.
 * - **Recommended** (current) → "Open Settings" button calling
 *   `onRequestCurrent`, plus a text button calling `onSkip`.
 * - **Processing** → in-progress label, no icon, button disabled.
 * - Otherwise → per-permission grant button label/icon.
 */
@Composable
fun PermissionFlowActions(
    state: PermissionFlowState,
    onRequestCurrent: () -> Unit,
    onOpenSettings: () -> Unit,
    onSkip: () -> Unit,
    onContinue: () -> Unit,
) {
    // Branch order matters. PermanentlyDenied wins over Recommended and Processing, so that button
    // ignores isProcessing and stays enabled.
    when {
        state.isPermanentlyDenied -> {
            ActionButton(
                text = "Open Settings",
                icon = Res.drawable.settings,
                onClick = onOpenSettings,
            )
        }

        // A null currentPermission fails this check and falls through to else.
        state.currentPermission?.type == PermissionType.Recommended -> {
            ActionButton(
                text = if (state.isProcessing) "Opening\u2026" else "Open Settings",
                icon = if (state.isProcessing) null else Res.drawable.settings,
                onClick = onRequestCurrent,
                enabled = !state.isProcessing,
            )
            TextButton(
                onClick = onSkip,
                modifier = Modifier.fillMaxWidth().height(36.dp),
            ) { Text("Skip") }
        }

        else -> {
            // With currentPermission null this shows "Continue" with the settings icon and moves the flow on.
            ActionButton(
                text = if (state.isProcessing) "Requesting\u2026"
                else state.currentPermission.grantButtonLabel(),
                icon = if (state.isProcessing) null else state.currentPermission.grantButtonIcon(),
                onClick = if (state.currentPermission == null) onContinue else onRequestCurrent,
                enabled = !state.isProcessing,
            )
        }
    }
}

/**
 * A when expression with no else must cover every case, so adding a Permission value forces a new
 * label here.
 */
fun Permission?.grantButtonLabel(): String = when (this) {
    Permission.Microphone -> "Grant Microphone Access"
    Permission.DisplayOverOtherApps -> "Allow Display Over Apps"
    Permission.Accessibility -> "Enable Accessibility"
    Permission.Autostart -> "Allow Autostart"
    Permission.Notifications -> "Enable Notifications"
    null -> "Continue"
}

/**
 * Only Microphone gets its own icon; every other value, including null, resolves to settings.
 */
fun Permission?.grantButtonIcon(): DrawableResource = when (this) {
    Permission.Microphone -> Res.drawable.ic_microphone
    Permission.Autostart -> Res.drawable.settings
    else -> Res.drawable.settings
}
