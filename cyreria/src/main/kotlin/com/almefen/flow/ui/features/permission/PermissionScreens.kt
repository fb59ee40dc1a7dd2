/*
 * Holds two permission dialogs. The disclosure sheet picks its body text from the permission and
 * reports the user's choice through two callbacks, leaving the actual permission request to the
 * caller. The recovery screen frames the recovery card and closes itself by popping the main back
 * stack.
 */
package com.almefen.flow.ui.features.permission

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.almefen.flow.core.presentation.platform.permission.Permission
import com.almefen.flow.ui.features.main.LocalMainNavController
import com.almefen.flow.ui.features.onboarding.ActionButton
import com.almefen.flow.ui.foundation.resources.Res
import com.almefen.flow.ui.foundation.resources.accessibility_disclosure_plain_text
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.jetbrains.compose.resources.stringResource

/**
 * The disclosure shown before the app asks for a permission that reaches into other apps: it says
 * what the permission is used for, and the user accepts or declines before the system asks.
 */
@Composable
fun PermissionProminentDisclosureSheet(
    permission: Permission,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
) {
    // Accessibility has its own text resource; any other permission gets a generic sentence built
    // from its enum name.
    val text = when (permission) {
        Permission.Accessibility -> stringResource(Res.string.accessibility_disclosure_plain_text)
        else -> "Oravo asks for the ${permission.name} permission so that dictation works in every app. " +
            "It is only used while you dictate and you can turn it off at any time."
    }
    // Dismissing the dialog by clicking outside it or pressing back counts as a decline, so
    // onDecline can fire without the Decline button.
    Dialog(onDismissRequest = onDecline) {
        Surface(shape = RoundedCornerShape(16.dp), color = AppTheme.colorScheme.surface) {
            Column(
                modifier = Modifier.widthIn(max = 480.dp).padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(
                    text = "Before you continue",
                    style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.SemiBold),
                    color = AppTheme.colorScheme.onSurface,
                )
                // The body scrolls inside at most 320 dp, so a long disclosure does not push the
                // two buttons out of the dialog.
                Text(
                    text = text,
                    modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState()),
                    style = MaterialTheme.typography.bodyMedium,
                    color = AppTheme.colorScheme.onSurface,
                )
                // Both buttons take equal weight, so they share the row's width evenly.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDecline, modifier = Modifier.weight(1f)) { Text("Decline") }
                    ActionButton(text = "Accept", onClick = onAccept, modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

/** The permission recovery dialog of the main screen: the recovery card, closed when it is done. */
@Composable
fun PermissionRecoveryScreen() {
    val navController = LocalMainNavController.current
    // Width is held between 360 and 520 dp, whatever space the host gives.
    Surface(
        modifier = Modifier.widthIn(min = 360.dp, max = 520.dp),
        shape = RoundedCornerShape(16.dp),
        color = AppTheme.colorScheme.background,
    ) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
            // The card reports that it is done through onDismiss, which pops the main back stack
            // and so closes this screen.
            PermissionRecoveryCard(onDismiss = { navController.popBackStack() })
        }
    }
}
