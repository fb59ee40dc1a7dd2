/*
 * Renders one settings sub-page whose back button, snackbars and body depend on the current screen
 * in uiState and on the location permission state. The window width class sets the horizontal
 * padding and decides whether the title goes in the top bar. Two launched effects drive the single
 * snackbar host: one shows or clears an indefinite location snackbar, the other shows uiState's
 * snackbar message and reports its dismissal through onSettingsEvent. The scaffold state,
 * coroutine scope, permission controller and more-info dialog flag are created here and handed to
 * SettingsSubViewBody, so the body posts to the same snackbar host as this scaffold.
 */
package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarDuration
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarResult
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.data.model.SettingsSubItem
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.content.map.LocationPermissionState
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import dev.icerock.moko.resources.compose.painterResource
import dev.icerock.moko.resources.compose.stringResource
import kotlinx.coroutines.launch

// Settings sub-screen: a scaffold with a top bar, a snackbar host,
// location-permission prompts and the body surface.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsSubView(
    uiState: State<SettingsUiState>,
    locationPermissionState: State<LocationPermissionState>? = null,
    title: String,
    items: List<SettingsSubItem>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    windowSize: WindowWidthSizeClass,
) {
    // Medium gives 30.dp and Expanded 50.dp; Compact and any other class get 0.dp. The same value
    // pads the top bar and is passed to the body, so both line up.
    val horizontalPadding = when (windowSize) {
        WindowWidthSizeClass.Medium -> 30.dp
        WindowWidthSizeClass.Expanded -> 50.dp
        else -> 0.dp
    }
    // Only Compact puts the title in the top bar. On wider layouts the top bar title slot stays
    // empty, and the flag and title go to the body instead.
    val showTitleInTopAppBar = windowSize == WindowWidthSizeClass.Compact
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    val permissionControllerFactory = rememberPermissionsControllerFactory()
    // Keyed on the factory, so a new controller is created only when the remembered factory
    // instance changes, not on every recomposition.
    val permissionsController = remember(permissionControllerFactory) {
        permissionControllerFactory.createPermissionsController()
    }
    // Remembered so the flag survives recomposition. It is handed to the body as mutable state.
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    val confirmClearCacheDialog = remember { mutableStateOf(false) }

    // Runs again only when the condition or the permission state changes. A null permission state counts as not granted, so the
    // location snackbar also shows when no state is passed. Any snackbar already up is dismissed
    // first, so this one replaces it rather than queueing behind it.
    LaunchedEffect(
        locationPermissionState?.value != LocationPermissionState.Granted &&
            uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen,
        locationPermissionState?.value,
    ) {
    // The effect's key only decides when it restarts, so the same condition is checked again here
    // to pick a branch. For example, Denied on LocationStatusScreen shows the snackbar, and
    // Granted on that screen takes the else branch.
    if (locationPermissionState?.value != LocationPermissionState.Granted &&
        uiState.value.currentScreen == SettingsViewScreen.LocationStatusScreen) {
        launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            val message = SharedRes.strings.snackbar_location_disabled_message.text()
            // Denied gets the retry label. Any other non-granted value, including a null
            // permission state, gets the more-info label.
            val actionLabel = if (locationPermissionState?.value == LocationPermissionState.Denied) {
                SharedRes.strings.snackbar_location_disabled_action_retry.text()
            } else {
                SharedRes.strings.snackbar_location_disabled_action_more_info.text()
            }
            // Indefinite, so it stays until it is dismissed or replaced. The returned result is
            // not read, so an action click is not handled here.
            scaffoldState.snackbarHostState.showSnackbar(
            message = message,
            actionLabel = actionLabel,
            duration = SnackbarDuration.Indefinite)
        }
    } else {
        // Leaving the location screen or gaining permission removes the indefinite snackbar, which
        // would otherwise stay on screen.
        launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
        }
    }
    }

    // Launched again only when the message changes, while it is non-blank. showSnackbar suspends
    // until the snackbar closes.
    LaunchedEffect(uiState.value.snackbarMessage) {
    if (uiState.value.snackbarMessage.isNotBlank()) {
        launch {
            val snackbarResult =
                scaffoldState.snackbarHostState.showSnackbar(uiState.value.snackbarMessage)
            // The message has no action label, so the snackbar normally ends as Dismissed when it
            // times out or is swiped away. This then sends ShowSnackbar with its default argument
            // back through onSettingsEvent.
            if (snackbarResult == SnackbarResult.Dismissed) {
                onSettingsEvent(SettingsEvent.ShowSnackbar())
            }
        }
    }
    }

    // The scaffold state passed here is the one both effects post to. The content padding it
    // supplies is applied to the Surface so the body starts below the top bar.
    Scaffold(
        modifier = Modifier
            .kmpTestTag("settingsSubScreen")
            .background(color = ModusTheme.colors.surface),
        scaffoldState = scaffoldState,
        topBar = {
            TopAppBar(
                title = {
                    if (showTitleInTopAppBar) {
                        Text(
                            text = title,
                            textAlign = TextAlign.Start,
                            style = ModusTheme.typography.displayTypography.displayXLS,
                            color = ModusTheme.colors.text_high_emphasis,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                },
                modifier = Modifier.background(color = ModusTheme.colors.surface).padding(horizontal = horizontalPadding),
                navigationIcon = {
                    IconButton(
                        onClick = {
                            when (uiState.value.currentScreen) {
                                // Only PrimaryScreen leaves settings through NavigationBack.
                                // NavigateDown and LocationStatusScreen both step back within
                                // settings with GoToPreviousScreen.
                                SettingsViewScreen.PrimaryScreen -> {
                                    onSettingsEvent(SettingsEvent.NavigationBack)
                                }

                                SettingsViewScreen.NavigateDown -> {
                                    onSettingsEvent(SettingsEvent.GoToPreviousScreen)
                                }

                                SettingsViewScreen.LocationStatusScreen -> {
                                    onSettingsEvent(SettingsEvent.GoToPreviousScreen)
                                }
                            }
                        },
                    ) {
                        // A 24.dp arrow tinted with the theme text colour. Its content description
                        // comes from the shared string resources, so screen readers announce the
                        // back action.
                        Icon(
                            painter = painterResource(SharedRes.images.modus_ic_arrow_left),
                            tint = ModusTheme.colors.text,
                            modifier = Modifier.size(24.dp),
                            contentDescription = stringResource(SharedRes.strings.back_button_label),
                        )
                    }
                }
            )
        },
        snackbarHost = {
            SnackbarHost(scaffoldState.snackbarHostState)
        }
    ) { paddingValues ->

        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(color = ModusTheme.colors.surface),
            content = {
                SettingsSubViewBody(
                    horizontalPadding,
                    showTitleInTopAppBar,
                    title,
                    items,
                    scaffoldState,
                    scope,
                    locationPermissionState,
                    onSettingsEvent,
                    showPermissionMoreInfoDialog,
                    permissionsController,
                    uiState,
                )
            },
        )
    }
}
