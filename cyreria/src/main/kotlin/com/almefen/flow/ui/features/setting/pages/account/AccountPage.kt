/*
 * Shows the account page from AccountViewModel state, obtained through Koin, and turns each button
 * press into an AccountEvent. On first composition it asks the view model to load the user; until
 * state.user is set, the header card shows fallback text. Deleting takes two steps: the danger
 * card only raises a flag in the state, and the alert dialog driven by that flag sends the actual
 * delete.
 */
package com.almefen.flow.ui.features.setting.pages.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountEvent
import com.almefen.flow.core.presentation.features.setting.pages.account.AccountViewModel
import com.almefen.flow.ui.features.setting.components.SettingsActionCard
import com.almefen.flow.ui.features.setting.components.SettingsDangerCard
import com.almefen.flow.ui.foundation.theme.AppTheme
import org.koin.compose.viewmodel.koinViewModel

/** The signed-in account: sign out, or delete the account after a confirmation. */
@Composable
fun AccountPage(viewModel: AccountViewModel = koinViewModel()) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least started and
    // recomposes the page on each new state.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The Unit key runs LoadUser once per entry into composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.onEvent(AccountEvent.LoadUser) }
    LazyColumn(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // While state.user is null the title falls back to "Account" and the description to an
            // empty string, so the card still renders.
            SettingsActionCard(
                title = state.user?.fullName ?: "Account",
                description = state.user?.email ?: "",
                actionButtonText = "Sign out",
                onActionClick = { viewModel.onEvent(AccountEvent.Logout) },
            )
        }
        item {
            // This card never deletes anything; it only asks for the confirmation dialog below.
            SettingsDangerCard(
                "Delete account",
                "Delete your account and all its data. This cannot be undone.",
                "Delete",
            ) { viewModel.onEvent(AccountEvent.ShowDeleteConfirmation) }
        }
    }
    // The dialog exists only while showDeleteConfirmation is true; a dismiss request and Cancel
    // both send HideDeleteConfirmation.
    if (state.showDeleteConfirmation) {
        // The Delete button is disabled while isDeleting is true, so pressing it again during a
        // running delete sends nothing.
        AlertDialog(
            onDismissRequest = { viewModel.onEvent(AccountEvent.HideDeleteConfirmation) },
            title = { Text("Delete account?") },
            text = { Text("Your account, notes and transcriptions will be deleted.") },
            confirmButton = {
                TextButton(onClick = { viewModel.onEvent(AccountEvent.DeleteAccount) }, enabled = !state.isDeleting) {
                    Text("Delete", color = AppTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = { viewModel.onEvent(AccountEvent.HideDeleteConfirmation) }) { Text("Cancel") } },
        )
    }
}
