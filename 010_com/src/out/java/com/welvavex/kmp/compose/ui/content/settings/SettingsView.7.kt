package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarResult
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

// Settings sub-screen: a scaffold with a top bar, a snackbar host and the item content,
// plus the snackbars tied to the location permission and the UI state.
@Composable
fun SettingsSubView(uiState: State<SettingsUiState>, locationPermissionState: State<LocationPermissionState>? = null, title: String, items: List<SettingsSubItem>, onSettingsEvent: (SettingsEvent) -> Unit, windowSize: WindowWidthSizeClass) {
    // Compact and any other unlisted width get no horizontal padding.
    val horizontalPadding = when (windowSize) {
        WindowWidthSizeClass.Medium -> 30.dp
        WindowWidthSizeClass.Expanded -> 50.dp
        else -> 0.dp
    }
    // Wider layouts pass false here, and the flag also goes to the content.
    val showTitleInTopAppBar = (windowSize == WindowWidthSizeClass.Compact)

    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    val factory = rememberPermissionsControllerFactory()
    // Keyed on the factory, so the same controller is kept across recompositions until the factory
    // changes.
    val controller = remember(factory) {
        factory.createPermissionsController()
    }
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    val confirmClearCacheDialog = remember { mutableStateOf(false) }

    // Show a snackbar on the settings sub-screen for the location status screen if location is not granted
    if (locationPermissionState?.value != LocationPermissionState.Granted &&
        uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen
    ) {
        scope.launch {
            // showSnackbar suspends until the current snackbar goes away, so an Indefinite one
            // would hold a new one in the queue; dismissing first lets the new message show at
            // once.
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(
                message = SharedRes.strings.snackbar_location_disabled_message.text(),
                actionLabel = if (locationPermissionState?.value == LocationPermissionState.Denied) {
                    SharedRes.strings.snackbar_location_disabled_action_retry.text()
                } else {
                    SharedRes.strings.snackbar_location_disabled_action_more_info.text()
                },
                duration = SnackbarDuration.Indefinite,
            )
        }
    } else {
        // Otherwise dismiss any snackbar currently shown
        scope.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }

    // If an action returned a snackbar message, show it and clear it once dismissed
    if (uiState.value.snackbarMessage.isNotBlank()) {
        scope.launch {
            val userAction = scaffoldState.snackbarHostState.showSnackbar(uiState.value.snackbarMessage)
            // Only a dismissal sends the event, so the message stays in the UI state while its
            // snackbar is on screen.
            if (userAction == SnackbarResult.Dismissed) {
                onSettingsEvent(SettingsEvent.ShowSnackbar())
            }
        }
    }

    Scaffold(
        modifier = Modifier
            .kmpTestTag("settingsSubScreen")
            .background(ModusTheme.colors.surface),
        scaffoldState = scaffoldState,
        topBar = {
            settingsSubViewTopBar(horizontalPadding, showTitleInTopAppBar, title, onSettingsEvent, uiState)
        },
        snackbarHost = {
            settingsSubViewSnackbarHost(scaffoldState, it)
        },
        content = { paddingValues ->
            settingsSubViewContent(horizontalPadding, showTitleInTopAppBar, title, items, scaffoldState, scope, locationPermissionState, onSettingsEvent, showPermissionMoreInfoDialog, controller, uiState, paddingValues)
        })
}
