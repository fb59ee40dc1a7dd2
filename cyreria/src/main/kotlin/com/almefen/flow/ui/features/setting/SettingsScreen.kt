/*
 * Lays out the settings screen as a tab row over one page at a time, with the chosen tab kept in
 * local Compose state, not in the view model. Only the General page reads SettingsState and sends
 * SettingsEvent; the Defaults page gets the AI processing view model, and the other two pages take
 * no arguments. Messages from the settings view model appear in the shared snackbar. Clearing
 * history goes through a confirmation dialog before its event is sent.
 */
package com.almefen.flow.ui.features.setting

import androidx.compose.foundation.layout.Arrangement
import com.almefen.flow.core.presentation.navigation.Destination
import com.almefen.flow.ui.features.main.LocalMainNavController
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.SecondaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.almefen.flow.core.domain.config.entity.ThemeMode
import com.almefen.flow.core.presentation.features.setting.SettingsEffect
import com.almefen.flow.core.presentation.features.setting.SettingsEvent
import com.almefen.flow.core.presentation.features.setting.SettingsState
import com.almefen.flow.core.presentation.features.setting.SettingsViewModel
import com.almefen.flow.core.presentation.features.setting.ai.AiProcessingViewModel
import com.almefen.flow.ui.features.root.LocalSnackbarHostState
import com.almefen.flow.ui.features.setting.components.SettingsActionCard
import com.almefen.flow.ui.features.setting.components.SettingsDropdownCard
import com.almefen.flow.ui.features.setting.components.SettingsToggleCard
import com.almefen.flow.ui.features.setting.pages.account.AccountPage
import com.almefen.flow.ui.features.setting.pages.billing.PlansAndBillingPage
import com.almefen.flow.ui.features.setting.pages.defaults.DefaultsPage
import com.almefen.flow.ui.foundation.theme.AppTheme

/**
 * Each title is both the tab label and the string matched against scrollTo, so renaming a title
 * changes which scrollTo value opens that tab. Declaration order is the tab order.
 */
enum class SettingsTab(val title: String) {
    General("General"),
    Defaults("Defaults"),
    PlansAndBilling("Plans and Billing"),
    Account("Account"),
}

/** Settings in four tabs; [scrollTo] names the tab to open (the plans page opens "Plans and Billing"). */
@Composable
fun SettingsScreen(
    scrollTo: String? = null,
    viewModel: SettingsViewModel,
    aiProcessingViewModel: AiProcessingViewModel,
) {
    // Matching is exact: "Plans and Billing" opens that tab, while "plans" or null falls back to
    // General. Keyed on scrollTo, so a new value resets the tab; the user's choice is plain
    // remembered state and is lost if the screen leaves composition.
    var tab by remember(scrollTo) { mutableStateOf(SettingsTab.entries.firstOrNull { it.title == scrollTo } ?: SettingsTab.General) }
    val state by viewModel.state.collectAsStateWithLifecycle()
    val snackbarHostState = LocalSnackbarHostState.current
    // Keyed on the view model, so collection restarts only if a different instance is passed.
    // showSnackbar suspends, so a second message waits until the first is gone.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is SettingsEffect.ShowMessage -> snackbarHostState.showSnackbar(effect.message)
            }
        }
    }
    Column(modifier = Modifier.fillMaxSize().padding(top = 16.dp)) {
        Text(
            "Settings",
            modifier = Modifier.padding(horizontal = 24.dp),
            fontSize = 24.sp,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onBackground,
        )
        // The selected index is the enum ordinal, which lines up because the tabs below are built
        // from entries in the same order.
        SecondaryTabRow(selectedTabIndex = tab.ordinal) {
            SettingsTab.entries.forEach { t ->
                Tab(selected = t == tab, onClick = { tab = t }, text = { Text(t.title) })
            }
        }
        when (tab) {
            SettingsTab.General -> GeneralPage(state, viewModel::onEvent)
            SettingsTab.Defaults -> DefaultsPage(aiProcessingViewModel = aiProcessingViewModel)
            SettingsTab.PlansAndBilling -> PlansAndBillingPage()
            SettingsTab.Account -> AccountPage()
        }
    }
}

@Composable
private fun GeneralPage(state: SettingsState, onEvent: (SettingsEvent) -> Unit) {
    LazyColumn(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item {
            // Labels come from enum names: a name such as DARK becomes "Dark".
            SettingsDropdownCard(
                title = "Theme",
                description = "Light, dark, or follow the system",
                options = ThemeMode.entries,
                selectedOption = state.themeMode,
                onOptionSelected = { onEvent(SettingsEvent.ChangeTheme(it)) },
                optionLabel = { it.name.lowercase().replaceFirstChar(Char::titlecase) },
            )
        }
        item {
            // The switch's new value is ignored and a toggle event is sent, so the view model
            // flips the setting from its own state.
            SettingsToggleCard("Interaction sounds", "Play a sound when recording starts and stops", state.interactionSounds) {
                onEvent(SettingsEvent.ToggleInteractionSounds)
            }
        }
        item {
            SettingsToggleCard("Privacy mode", "Do not keep the text and audio of your dictations", state.privacyMode) {
                onEvent(SettingsEvent.TogglePrivacyMode)
            }
        }
        item {
            SettingsToggleCard("Floating bubble", "Show the recording bubble over other apps", state.bubbleEnabled) {
                onEvent(SettingsEvent.ToggleBubble)
            }
        }
        item {
            // Only opens the confirmation dialog; history is cleared from the dialog's Clear
            // button.
            SettingsActionCard("Clear history", "Delete all your transcriptions from this account", "Clear") {
                onEvent(SettingsEvent.ShowClearHistoryDialog)
            }
        }
        item {
            // The main nav controller is read inside the item, where it is needed for the Help
            // link.
            val navController = LocalMainNavController.current
            SettingsActionCard("Help", "How dictation works and where things are", "Open") {
                navController.navigate(Destination.Main.Help)
            }
        }
        // The version line is left out while appVersion is empty.
        if (state.appVersion.isNotEmpty()) {
            item { Text("Version ${state.appVersion}", color = AppTheme.colorScheme.onBackground.copy(alpha = 0.5f)) }
        }
    }
    // Drawn outside the list, so it appears over the page whatever is scrolled into view. Cancel
    // and outside dismissal both send HideClearHistoryDialog.
    if (state.showClearHistoryDialog) {
        AlertDialog(
            onDismissRequest = { onEvent(SettingsEvent.HideClearHistoryDialog) },
            title = { Text("Clear history?") },
            text = { Text("All your transcriptions will be deleted. This cannot be undone.") },
            confirmButton = { TextButton(onClick = { onEvent(SettingsEvent.ClearHistory) }) { Text("Clear", color = AppTheme.colorScheme.error) } },
            dismissButton = { TextButton(onClick = { onEvent(SettingsEvent.HideClearHistoryDialog) }) { Text("Cancel") } },
        )
    }
}
