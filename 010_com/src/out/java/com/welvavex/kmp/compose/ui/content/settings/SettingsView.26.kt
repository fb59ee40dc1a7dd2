package com.welvavex.kmp.compose.ui.content.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.welvavex.kmp.compose.kmpTestTag
import com.welvavex.kmp.compose.theme.ModusTheme
import com.welvavex.kmp.compose.ui.GenericDialog
import com.welvavex.kmp.compose.ui.GenericDialogProperties
import com.welvavex.kmp.compose.ui.common.PermissionDisabledSnackbar
import com.welvavex.kmp.compose.ui.content.ShowProgressDialog
import com.welvavex.kmp.compose.ui.content.module.ui.LazyListScrollable
import com.welvavex.kmp.permissions.compose.rememberPermissionsControllerFactory
import com.welvavex.shared.resources.SharedRes
import com.welvavex.shared.resources.text
import kotlinx.coroutines.launch

// Settings sub-screen: a scaffold-hosted surface with a scrollable list, a
// location-permission snackbar, and the dialogs that follow the permission state.
@Composable
fun SettingsSubView(
    uiState: State<SettingsUiState>,
    locationPermissionState: State<KmpPermissionState>,
    title: String = "",
    items: List<@Composable () -> Unit>,
    onSettingsEvent: (SettingsEvent) -> Unit,
    windowSize: WindowSize
) {
    // Supplies the snackbar host state used by the permission snackbar below.
    val scaffoldState = rememberScaffoldState()
    val scope = rememberCoroutineScope()
    val isCompact = windowSize == WindowSize.Compact
    // Wide layouts show the title in the top app bar; compact ones add it as the first list item.
    val showTitleInTopAppBar = !isCompact
    val horizontalPadding = if (isCompact) 16.dp else 32.dp
    val showPermissionMoreInfoDialog = remember { mutableStateOf(false) }
    // Used only by the dialog's positive button, to send the user to the app's system settings.
    val controller = rememberPermissionsControllerFactory().createPermissionsController()
    Scaffold(scaffoldState = scaffoldState) { paddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(ModusTheme.colors.surface)
        ) {
            // The test tag lets UI tests find the list.
            Box(
                modifier = Modifier.kmpTestTag("subScreenList").fillMaxSize(),
                contentAlignment = Alignment.TopCenter
            ) {
                // Remembered so the scroll position survives recomposition.
                val state = rememberLazyListState()
                LazyListScrollable(
                    modifier = Modifier.padding(horizontal = horizontalPadding),
                    state = state,
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The title is shown in the list only when the top app bar doesn't show it
                    if (!showTitleInTopAppBar) {
                        item { Text(title) }
                    }
                    items(items) { item -> item() }
                }
                PermissionDisabledSnackbar(
                    Modifier.align(Alignment.TopCenter),
                    scaffoldState.snackbarHostState,
                    {
                        // The permission request runs in the composition's scope, so it is
                        // cancelled if this view leaves the composition. It gets the dialog flag
                        // so it can open the more-info dialog.
                        scope.launch {
                            requestLocationPermission(
                                locationPermissionState,
                                showPermissionMoreInfoDialog,
                                onSettingsEvent
                            )
                        }
                    }
                )
                // Both buttons clear the flag, so either choice closes the dialog; the positive
                // one opens app settings first.
                if (showPermissionMoreInfoDialog.value) {
                    // The dialog's text comes from properties, so the top-level title stays empty.
                    GenericDialog(
                        title = "",
                        properties = GenericDialogProperties(
                            title = text(SharedRes.strings.dialog_location_disabled_title),
                            message = text(SharedRes.strings.dialog_location_disabled_message),
                            negativeButtonTitle = text(SharedRes.strings.dialog_location_disabled_negative),
                            positiveButtonTitle = text(SharedRes.strings.dialog_location_disabled_positive)
                        ),
                        negativeButtonClick = { showPermissionMoreInfoDialog.value = false },
                        positiveButtonClick = {
                            controller.openAppSettings()
                            showPermissionMoreInfoDialog.value = false
                        }
                    )
                }
                // This view shows the progress dialog only while showProgressDialog is true. The
                // empty lambda means it takes no action of its own, so the dialog goes away when
                // the state changes.
                if (uiState.value.showProgressDialog) {
                    ShowProgressDialog(
                        uiState.value.progressMessage,
                        {},
                        null
                    )
                }
            }
        }
    }
}
